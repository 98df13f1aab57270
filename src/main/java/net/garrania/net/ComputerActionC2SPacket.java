/*
 * Carries every fire control computer edit or command from client to server. Each packet holds a
 * block position, a field code, one scalar value and a target x, y, z. On the server, handle first
 * gates the request on reach or indicator binding. Then apply dispatches the field code to one
 * computer method, and the computer's current settings are copied onto the player's acting
 * indicator. Indicator actions also pass the owner check in blockedAsNonOwner, and failures from
 * fireAll or any runtime exception become red action-bar messages instead of propagating.
 */
package net.garrania.net;

import net.garrania.GarraNia;
import net.garrania.block.entity.FireControlComputerBlockEntity;
import net.garrania.item.ArtilleryIndicatorItem;
import net.garrania.registry.ModDataComponents;
import net.garrania.registry.ModSounds;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 通用火控计算机的客户端→服务端控制包。客户端的每个编辑 / 按钮动作都只发这一个包，
 * 服务端按 field 分发到计算机的对应方法，再把现值镜像到手持指示器。
 *
 * <p>指示器标点 / 开火需持有并拥有本计算机的指示器，否则被拒绝并提示；够不着计算机时，其余指令亦然。
 */
public record ComputerActionC2SPacket(BlockPos pos, byte field, double value,
                                      double x, double y, double z) implements CustomPacketPayload {

    /**
     * Codes 0 to 5 set a numeric parameter from value, and apply rounds the charge counts to whole
     * numbers; codes from 100 upward are commands that read x, y, z or nothing.
     */
    public static final byte FIELD_MIN_PITCH = 0;
    public static final byte FIELD_MAX_PITCH = 1;
    public static final byte FIELD_BARREL_LENGTH = 2;
    public static final byte FIELD_VELOCITY_PER_CHARGE = 3;
    public static final byte FIELD_MIN_CHARGES = 4;
    public static final byte FIELD_MAX_CHARGES = 5;
    /** 设定目标（{@link #x},{@link #y},{@link #z}）。 */
    public static final byte FIELD_TARGET = 100;
    /** 重新计算。 */
    public static final byte FIELD_RECALCULATE = 101;
    /** 清除目标。 */
    public static final byte FIELD_CLEAR_TARGET = 102;
    /** 按当前目标调炮瞄准。 */
    public static final byte FIELD_LAY_TARGET = 103;
    /** 全炮齐射。 */
    public static final byte FIELD_FIRE_ALL = 104;
    /** 切换弹道模式。 */
    public static final byte FIELD_CYCLE_ARC_MODE = 105;
    /** 切换开火方式。 */
    public static final byte FIELD_CYCLE_FIRE_MODE = 106;
    /** 切换波次间隔。 */
    public static final byte FIELD_CYCLE_INTERVAL = 107;
    /** 切换覆盖半径。 */
    public static final byte FIELD_CYCLE_COVERAGE_RADIUS = 108;
    /** 指示器标点——校验归属后设定并瞄准目标，并写入指示器的 {@code last_target}。 */
    public static final byte FIELD_INDICATOR_TARGET = 109;
    /** 指示器开火——校验归属后齐射（与 {@link #FIELD_FIRE_ALL} 同效）。 */
    public static final byte FIELD_INDICATOR_FIRE = 110;

    /**
     * Payload id in the mod namespace; ModPayloads registers the codec and handler under it.
     */
    public static final Type<ComputerActionC2SPacket> TYPE =
            new Type<>(GarraNia.id("computer_action"));

    /**
     * Writer and reader use the same fixed order: position, field byte, then value, x, y, z as
     * doubles. Changing one side without the other shifts every following field. Codes up to 110
     * fit in a signed byte.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ComputerActionC2SPacket> STREAM_CODEC =
            StreamCodec.of((buf, p) -> {
                buf.writeBlockPos(p.pos);
                buf.writeByte(p.field);
                buf.writeDouble(p.value);
                buf.writeDouble(p.x);
                buf.writeDouble(p.y);
                buf.writeDouble(p.z);
            }, buf -> new ComputerActionC2SPacket(
                    buf.readBlockPos(), buf.readByte(), buf.readDouble(),
                    buf.readDouble(), buf.readDouble(), buf.readDouble()));

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * enqueueWork moves the work onto the server thread, since it touches the level and block
     * entities.
     */
    public static void handle(ComputerActionC2SPacket p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            // 够不着的计算机只收其指示器绑定者的指令，且须为其所有者。
            boolean near = player.canInteractWithBlock(p.pos, 4.0);
            // Out of reach, the packet is accepted only if its position equals the computer bound
            // to the acting indicator; otherwise it is dropped with no message.
            if (!near && !p.pos.equals(
                    ArtilleryIndicatorItem.boundComputer(ArtilleryIndicatorItem.actingIndicator(player)))) return;
            if (player.level().getBlockEntity(p.pos) instanceof FireControlComputerBlockEntity computer) {
                // Far requests also need ownership. Nearby players skip this check, except for the
                // two indicator fields, which apply checks itself.
                if (!near && blockedAsNonOwner(computer, player)) return;
                try {
                    apply(computer, player, p);
                    // Mirroring runs after every handled field, including unknown codes and
                    // indicator actions refused by the owner check inside apply.
                    mirrorToHeldIndicator(player, computer);
                } catch (RuntimeException ex) {
                    // 单个指令出错不得炸服：记录日志并告知玩家操作失败。
                    GarraNia.LOGGER.error("[火控] 处理指令出错（field={}）", p.field, ex);
                    player.displayClientMessage(Component.translatable(
                            "gui.create_ballistics.command_error"
                    ).withStyle(ChatFormatting.RED), true);
                }
            } else {
                // Reached whenever the position holds no fire control computer block entity.
                player.displayClientMessage(
                        Component.translatable("gui.create_ballistics.computer_unloaded"), true);
            }
        });
    }

    private static void apply(FireControlComputerBlockEntity computer, Player player,
                              ComputerActionC2SPacket p) {
        switch (p.field) {
            case FIELD_MIN_PITCH -> computer.setMinPitch(p.value);
            case FIELD_MAX_PITCH -> computer.setMaxPitch(p.value);
            case FIELD_BARREL_LENGTH -> computer.setBarrelLength(p.value);
            case FIELD_VELOCITY_PER_CHARGE -> computer.setVelocityPerCharge(p.value);
            // Math.round picks the nearest whole count before the long is narrowed to int, so 2.6
            // becomes 3 and 2.5 also becomes 3.
            case FIELD_MIN_CHARGES -> computer.setMinCharges((int) Math.round(p.value));
            case FIELD_MAX_CHARGES -> computer.setMaxCharges((int) Math.round(p.value));
            case FIELD_TARGET -> computer.setTarget(p.x, p.y, p.z);
            case FIELD_RECALCULATE -> computer.calculate();
            case FIELD_CLEAR_TARGET -> computer.clearTarget();
            case FIELD_LAY_TARGET -> computer.layTarget();
            // fireAll gives a translation key on failure and null on success, so only failures are
            // shown.
            case FIELD_FIRE_ALL -> reportIfFailed(player, computer.fireAll());
            case FIELD_CYCLE_ARC_MODE -> computer.cycleArcMode();
            case FIELD_CYCLE_FIRE_MODE -> computer.cycleFireMode();
            case FIELD_CYCLE_INTERVAL -> computer.cycleRollingInterval();
            case FIELD_CYCLE_COVERAGE_RADIUS -> computer.cycleCoverageRadius();
            // 指示器动作需先通过归属校验：见 {@link #blockedAsNonOwner}。
            case FIELD_INDICATOR_TARGET -> {
                if (!blockedAsNonOwner(computer, player)) markFromIndicator(computer, player, p);
            }
            case FIELD_INDICATOR_FIRE -> {
                if (!blockedAsNonOwner(computer, player)) reportIfFailed(player, computer.fireAll());
            }
            // Unknown codes do nothing here, but handle still mirrors settings afterwards.
            default -> {
            }
        }
    }

    /** 把计算机的现值镜像到玩家正在使用的指示器（若有）。 */
    private static void mirrorToHeldIndicator(Player player, FireControlComputerBlockEntity computer) {
        var held = ArtilleryIndicatorItem.actingIndicator(player);
        if (!held.isEmpty()) ArtilleryIndicatorItem.mirrorSettingsFrom(held, computer);
    }

    /** {@code fireAll} 返回非 null 失败原因（翻译键）时直接告知操作者。 */
    private static void reportIfFailed(Player player, @Nullable String reason) {
        if (reason != null) {
            player.displayClientMessage(
                    Component.translatable(reason).withStyle(ChatFormatting.RED), true);
        }
    }

    /** 归属校验：持有本计算机所拥有的指示器才放行；否则提示原因并返回 true。 */
    private static boolean blockedAsNonOwner(FireControlComputerBlockEntity computer, Player player) {
        // Passes only when the acting indicator is non-empty and its id is the computer's owner.
        // The red message reads taken when the computer already has some indicator, and not_bound
        // when it has none.
        ItemStack held = ArtilleryIndicatorItem.actingIndicator(player);
        if (!held.isEmpty() && computer.isOwner(ArtilleryIndicatorItem.indicatorId(held))) return false;
        player.displayClientMessage(Component.translatable(computer.hasIndicator()
                ? "item.create_ballistics.artillery_indicator.taken"
                : "item.create_ballistics.artillery_indicator.not_bound")
                .withStyle(ChatFormatting.RED), true);
        return true;
    }

    /** 指示器标点：设定并瞄准目标；再把标点写入指示器的 {@code last_target}，播放音效并提示坐标。 */
    private static void markFromIndicator(FireControlComputerBlockEntity computer, Player player,
                                          ComputerActionC2SPacket p) {
        // The computer gets the exact double coordinates and lays its guns at once, even if the
        // indicator stack check below then returns early.
        computer.setTarget(p.x, p.y, p.z);
        computer.layTarget();

        var held = ArtilleryIndicatorItem.actingIndicator(player);
        if (held.isEmpty()) return;
        // The indicator stores the block containing the point, flooring each axis, so x of -0.5
        // becomes -1 and 12.9 becomes 12. The message shows these floored numbers.
        BlockPos marked = BlockPos.containing(p.x, p.y, p.z);
        held.set(ModDataComponents.LAST_TARGET.get(), marked);
        // A null player argument excludes nobody, so the marking player hears the sound too.
        player.level().playSound(null, player.blockPosition(),
                ModSounds.CANNON_ZOOM_IN.get(),
                SoundSource.PLAYERS, 1.0F, 1.0F);
        player.displayClientMessage(
                Component.translatable("item.create_ballistics.artillery_indicator.mark",
                        marked.getX(), marked.getY(), marked.getZ())
                        .withStyle(ChatFormatting.GREEN), true);
    }
}
