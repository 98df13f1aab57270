/*
 * Makes a spyglass-style sighting item that can also be linked to one fire-control computer.
 * Sneaking and right-clicking a computer claims it under a random per-stack UUID, stores its
 * position on the stack and releases any earlier computer. While the stack sits in a player's
 * inventory, every tenth server tick it reports the holder to that computer. It then copies the
 * computer's target, modes, parameter, cannon count, coordinators and stage into stack components.
 * The static mirrored* readers let the client HUD read those components back, with null or 0 when
 * nothing has been mirrored yet.
 */
package net.garrania.item;

import java.util.List;
import java.util.UUID;

import net.garrania.ballistic.ArcMode;
import net.garrania.ballistic.FireMode;
import net.garrania.block.entity.FireControlComputerBlockEntity;
import net.garrania.client.ModKeyMappings;
import net.garrania.registry.ModDataComponents;
import net.garrania.util.PosDisplay;
import net.garrania.util.StageText;
import net.garrania.util.Tooltips;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.common.ItemAbility;

import org.jetbrains.annotations.Nullable;

/**
 * 火炮指示器：按住右键像望远镜一样观瞄；潜行+右键火控机进行绑定/解绑。
 * 绑定后每 {@value #TARGET_MIRROR_INTERVAL} tick 把火控机的目标、设置、协调机与阶段信息
 * 镜像到物品组件上，供客户端 HUD 读取。
 */
public class ArtilleryIndicatorItem extends Item {

    /**
     * At the normal 20 ticks per second this is an hour, so sighting in practice ends through
     * releaseUsing when the button is let go.
     */
    private static final int USE_DURATION = 72000;

    public ArtilleryIndicatorItem(final Properties properties) {
        super(properties);
    }

    @Override
    public int getUseDuration(final ItemStack stack, final LivingEntity entity) {
        return USE_DURATION;
    }

    @Override
    public UseAnim getUseAnimation(final ItemStack stack) {
        return UseAnim.SPYGLASS;
    }

    // 不提供原版望远镜的缩放能力。
    @Override
    public boolean canPerformAction(final ItemStack stack, final ItemAbility ability) {
        // Any other ability is left to the base Item.
        return ability != ItemAbilities.SPYGLASS_SCOPE && super.canPerformAction(stack, ability);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(final Level level, final Player player, final InteractionHand hand) {
        // Off-hand sighting is refused, but actingIndicator can still pick an off-hand indicator
        // while a main-hand monitor is piloting.
        if (hand == InteractionHand.OFF_HAND) {
            return InteractionResultHolder.fail(player.getItemInHand(hand));
        }
        player.playSound(SoundEvents.SPYGLASS_USE, 1.f, 1.f);
        // 使用只做观瞄；绑定在 useOn 的潜行+右键里处理。
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(player.getItemInHand(hand));
    }

    @Override
    public ItemStack finishUsingItem(final ItemStack stack, final Level level, final LivingEntity entity) {
        // Reached only if the use runs the full USE_DURATION; the stack is returned unchanged, so
        // nothing is consumed.
        entity.playSound(SoundEvents.SPYGLASS_STOP_USING, 1.f, 1.f);
        return stack;
    }

    @Override
    public void releaseUsing(final ItemStack stack, final Level level, final LivingEntity entity, final int timeCharged) {
        entity.playSound(SoundEvents.SPYGLASS_STOP_USING, 1.f, 1.f);
    }

    // ===== 绑定（潜行+右键）=====

    /**
     * 潜行+右键火控机：已绑定在本机且为占用者 → 解绑；被其他指示器占用 → 提示；否则绑定到本机
     * （并释放之前绑定的火控机）。
     */
    @Override
    public InteractionResult useOn(final UseOnContext ctx) {
        final Player player = ctx.getPlayer();
        // Without sneaking this returns PASS, which lets the normal use() sighting handle the
        // click instead.
        if (player == null || !player.isSecondaryUseActive()) return InteractionResult.PASS;
        final Level level = ctx.getLevel();
        final BlockPos pos = ctx.getClickedPos();
        if (!(level.getBlockEntity(pos) instanceof FireControlComputerBlockEntity computer)) return InteractionResult.PASS;
        final ItemStack stack = ctx.getItemInHand();
        // The client only reports success; the id, the components and the computer's claim are
        // changed on the server alone.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        // The id is made on first bind and kept on the stack, so the computer can tell this stack
        // from other indicators.
        final UUID myId = ensureIndicatorId(stack);
        final BlockPos previous = boundComputer(stack);
        // With no earlier binding, previous is null and boundHere is false.
        final boolean boundHere = pos.equals(previous);
        final BlockPos shown = PosDisplay.of(level, pos);
        // Bound here but not the owner falls through. If another indicator holds the computer, the
        // "taken" branch runs; if none does, this stack claims it again.
        if (boundHere && computer.isOwner(myId)) {
            // The target and coordinators are cleared so the HUD stops showing them; the mirrored
            // modes, parameter, cannon count and stage stay on the stack.
            stack.remove(ModDataComponents.BOUND_COMPUTER.get());
            stack.remove(ModDataComponents.LAST_TARGET.get());
            stack.remove(ModDataComponents.MIRROR_COORDINATORS.get());
            computer.releaseIndicator(myId);
            player.displayClientMessage(Component.translatable(
                    "item.create_ballistics.artillery_indicator.bind.off",
                    shown.getX(), shown.getY(), shown.getZ()).withStyle(ChatFormatting.RED), true);
        } else if (computer.hasIndicator() && !computer.isOwner(myId)) {
            player.displayClientMessage(Component.translatable(
                    "item.create_ballistics.artillery_indicator.taken").withStyle(ChatFormatting.RED), true);
        } else {
            // !boundHere keeps the computer about to be claimed from being released first. A
            // previous computer whose block entity is gone has nothing to release.
            if (previous != null && !boundHere
                    && level.getBlockEntity(previous) instanceof FireControlComputerBlockEntity old) {
                old.releaseIndicator(myId);
            }
            computer.claimIndicator(myId);
            stack.set(ModDataComponents.BOUND_COMPUTER.get(), pos);
            // Target data from an earlier computer is dropped here and refilled by the next mirror
            // tick.
            stack.remove(ModDataComponents.LAST_TARGET.get());
            stack.remove(ModDataComponents.MIRROR_COORDINATORS.get());
            player.displayClientMessage(Component.translatable(
                    "item.create_ballistics.artillery_indicator.bind.ok",
                    shown.getX(), shown.getY(), shown.getZ()).withStyle(ChatFormatting.GREEN), true);
        }
        // All three server branches end with CONSUME, including the refusal.
        return InteractionResult.CONSUME;
    }

    /** 当前起作用的指示器：主手优先；主手遥控器正在驾驶时取副手。 */
    public static ItemStack actingIndicator(final Player player) {
        ItemStack main = player.getMainHandItem();
        if (main.getItem() instanceof ArtilleryIndicatorItem) return main;
        ItemStack off = player.getOffhandItem();
        // The off-hand counts only when the main hand holds a monitor with its camera flag set;
        // otherwise the result is EMPTY, never null.
        if (MonitorItem.isPiloting(main) && off.getItem() instanceof ArtilleryIndicatorItem) return off;
        return ItemStack.EMPTY;
    }

    // ===== Indicator id =====

    @Nullable
    public static UUID indicatorId(final ItemStack stack) {
        // Null until the stack is first bound through useOn.
        return stack.get(ModDataComponents.INDICATOR_ID.get());
    }

    private static UUID ensureIndicatorId(final ItemStack stack) {
        var id = indicatorId(stack);
        if (id == null) {
            id = UUID.randomUUID();
            stack.set(ModDataComponents.INDICATOR_ID.get(), id);
        }
        return id;
    }

    // ===== Bound computer =====

    @Nullable
    public static BlockPos boundComputer(final ItemStack stack) {
        return stack.get(ModDataComponents.BOUND_COMPUTER.get());
    }

    /** The bound position while a fire-control computer is still there, otherwise null. */
    @Nullable
    public static BlockPos liveBoundComputer(final ItemStack stack, final Level level) {
        final BlockPos pos = boundComputer(stack);
        if (pos == null) return null;
        // The stored position is kept when the computer is removed; this returns null then, which
        // lets the tooltip show the missing state.
        return level.getBlockEntity(pos) instanceof FireControlComputerBlockEntity ? pos : null;
    }

    /** Ticks between mirroring the computer's state onto the stack. */
    private static final int TARGET_MIRROR_INTERVAL = 10;

    /**
     * Server side, every {@link #TARGET_MIRROR_INTERVAL} ticks: reports the holder to the bound computer and
     * mirrors its target, settings, coordinators and stage onto the stack for the client HUD. Values are only
     * rewritten when they changed.
     */
    @Override
    public void inventoryTick(final ItemStack stack, final Level level, final Entity entity, final int slot, final boolean selected) {
        // Runs only on game times divisible by 10, for example 0, 10 and 20, for an indicator in
        // any inventory slot, selected or not.
        if (level.isClientSide || (level.getGameTime() % TARGET_MIRROR_INTERVAL) != 0L) return;
        if (!(entity instanceof Player holder)) return;

        final BlockPos pos = boundComputer(stack);
        // An unloaded computer position is skipped before getBlockEntity, and the mirrored values
        // stay as they were.
        if (pos == null || !level.isLoaded(pos)) return;
        if (!(level.getBlockEntity(pos) instanceof FireControlComputerBlockEntity controller)) {
            // The bound computer is gone: drop the mirrored coordinator list.
            stack.remove(ModDataComponents.MIRROR_COORDINATORS.get());
            return;
        }

        controller.reportIndicator(holder, indicatorId(stack));
        // containing floors each coordinate, so a target at (10.7, 64.2, -3.5) is stored as (10,
        // 64, -4).
        final BlockPos mirrored = controller.hasTarget()
                ? BlockPos.containing(controller.getTargetX(), controller.getTargetY(), controller.getTargetZ())
                : null;
        final BlockPos cached = stack.get(ModDataComponents.LAST_TARGET.get());
        // The target component is removed when the computer has no target and rewritten only when
        // the block changes.
        if (mirrored == null) {
            if (cached != null) stack.remove(ModDataComponents.LAST_TARGET.get());
        } else if (!mirrored.equals(cached)) {
            stack.set(ModDataComponents.LAST_TARGET.get(), mirrored);
        }
        mirrorSettingsFrom(stack, controller);
        mirror(stack, ModDataComponents.MIRROR_CANNON_COUNT.get(),
                controller.getCannonCount());
        // List.copyOf gives an unmodifiable copy, so mirror compares the lists element by element
        // rather than storing the computer's own list.
        mirror(stack, ModDataComponents.MIRROR_COORDINATORS.get(),
                List.copyOf(controller.getCoordinators()));
        // The stage goes through a CompoundTag so that tag equality decides whether it changed.
        CompoundTag stageTag = StageText.Snapshot.capture(controller).toTag();
        if (!stageTag.equals(stack.get(ModDataComponents.STAGE.get())))
            stack.set(ModDataComponents.STAGE.get(), stageTag);
    }

    /** The stage snapshot mirrored off the computer, or null. */
    @Nullable
    public static StageText.Snapshot mirroredStage(final ItemStack stack) {
        CompoundTag tag = stack.get(ModDataComponents.STAGE.get());
        // Null until the first mirror tick has written a stage.
        return tag == null ? null : StageText.Snapshot.fromTag(tag);
    }

    /**
     * 镜像弹道模式、开火模式和参数（覆盖模式为覆盖半径，否则为滚动间隔 tick）——只在变化时写。
     */
    public static void mirrorSettingsFrom(final ItemStack stack, final FireControlComputerBlockEntity computer) {
        // Enums are stored by name; mirroredArcMode and mirroredFireMode turn them back with
        // byName.
        mirror(stack, ModDataComponents.MIRROR_ARC_MODE.get(), computer.getArcMode().name());
        mirror(stack, ModDataComponents.MIRROR_FIRE_MODE.get(), computer.getFireMode().name());
        // The parameter's meaning follows the fire mode: in COVERAGE it is the coverage radius, in
        // any other mode the rolling interval in ticks. Readers need mirroredFireMode to interpret
        // it.
        mirror(stack, ModDataComponents.MIRROR_PARAM.get(),
                computer.getFireMode() == FireMode.COVERAGE
                        ? computer.getCoverageRadius() : computer.getRollingIntervalTicks());
    }

    /** Re-equip only on slot changes or when the item type changes, not on component updates. */
    @Override
    public boolean shouldCauseReequipAnimation(final ItemStack oldStack, final ItemStack newStack, final boolean slotChanged) {
        // The mirror ticks write components every few ticks; returning false when only components
        // differ keeps the held item from replaying its equip animation each time.
        return slotChanged || !oldStack.is(newStack.getItem());
    }

    /** 仅当新值不同才写。 */
    private static <T> void mirror(final ItemStack stack, final DataComponentType<T> type, final T value) {
        // value must be non-null. A missing component reads as null, so equals fails and the first
        // value is written.
        if (!value.equals(stack.get(type))) stack.set(type, value);
    }

    @Nullable
    public static ArcMode mirroredArcMode(final ItemStack stack) {
        final String name = stack.get(ModDataComponents.MIRROR_ARC_MODE.get());
        // Null when no arc mode has been mirrored.
        return name == null ? null : ArcMode.byName(name);
    }

    @Nullable
    public static FireMode mirroredFireMode(final ItemStack stack) {
        final String name = stack.get(ModDataComponents.MIRROR_FIRE_MODE.get());
        return name == null ? null : FireMode.byName(name);
    }

    public static int mirroredParam(final ItemStack stack) {
        final Integer param = stack.get(ModDataComponents.MIRROR_PARAM.get());
        // Yields 0 when unmirrored, which readers cannot tell apart from a real 0.
        return param == null ? 0 : param;
    }

    public static int mirroredCannonCount(final ItemStack stack) {
        final Integer count = stack.get(ModDataComponents.MIRROR_CANNON_COUNT.get());
        // Also 0 when nothing has been mirrored.
        return count == null ? 0 : count;
    }

    @Nullable
    public static List<BlockPos> mirroredCoordinators(final ItemStack stack) {
        // Null when unbound, freshly bound, or after the bound computer has disappeared.
        return stack.get(ModDataComponents.MIRROR_COORDINATORS.get());
    }

    private static String openKeyName() {
        // The key binding only exists on the client.
        return FMLEnvironment.dist != Dist.CLIENT
                ? "?" : ModKeyMappings.openIndicatorKeyName();
    }

    @Override
    public void appendHoverText(final ItemStack stack, final TooltipContext context, final List<Component> tooltip, final TooltipFlag flag) {
        Tooltips.addLines(tooltip, "item.create_ballistics.artillery_indicator.help",
                ChatFormatting.GRAY, openKeyName());
        tooltip.add(Component.empty());
        Tooltips.addLines(tooltip, "item.create_ballistics.artillery_indicator.help2", ChatFormatting.GRAY);
        final BlockPos bound = boundComputer(stack);
        if (bound == null) {
            tooltip.add(Component.translatable("item.create_ballistics.artillery_indicator.unbound")
                    .withStyle(ChatFormatting.DARK_GRAY));
            return;
        }
        final Level level = context.level();
        final BlockPos shown = PosDisplay.of(level, bound);
        // With no level the binding is shown as present; with a level, a computer that is gone
        // gets the gold "missing" line.
        if (level == null || liveBoundComputer(stack, level) != null) {
            tooltip.add(Component.translatable("item.create_ballistics.artillery_indicator.bound",
                            shown.getX(), shown.getY(), shown.getZ())
                    .withStyle(ChatFormatting.AQUA));
        } else {
            tooltip.add(Component.translatable("item.create_ballistics.artillery_indicator.bound_missing",
                            shown.getX(), shown.getY(), shown.getZ())
                    .withStyle(ChatFormatting.GOLD));
        }
    }
}
