package net.garrania.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.garrania.GarraNia;
import net.garrania.client.DroneClientAccess;
import net.garrania.client.PilotCamera;
import net.garrania.entity.DroneEntity;
import net.garrania.registry.ModDataComponents;
import net.garrania.util.PosDisplay;
import net.garrania.util.Tooltips;
import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The drone monitor: linked to one drone via {@link #toggleLink}; right-click in the main hand toggles
 * the pilot camera while the linked drone can be found.
 */
public class MonitorItem extends Item {

    public MonitorItem(final Properties props) {
        super(props);
    }

    // ===== Linked drone =====

    @Nullable
    public static UUID linkedDrone(final ItemStack stack) {
        return stack.get(ModDataComponents.LINKED_DRONE.get());
    }

    /** Whether the pilot-camera flag is set on this monitor. */
    public static boolean isPiloting(final ItemStack stack) {
        return Boolean.TRUE.equals(stack.get(ModDataComponents.MONITOR_USING.get()));
    }

    /**
     * The drone this player is piloting — the main-hand monitor has the camera flag on and its linked
     * drone can be found — or null.
     */
    @Nullable
    public static DroneEntity pilotedDrone(final Player player) {
        final ItemStack stack = player.getMainHandItem();
        if (!(stack.getItem() instanceof MonitorItem) || !isPiloting(stack)) return null;
        final UUID id = linkedDrone(stack);
        return id == null ? null : findLinked(player.level(), id);
    }

    /** Resolve the linked drone by UUID on the client or in the server level. */
    @Nullable
    public static DroneEntity findLinked(final Level level, final UUID id) {
        if (level.isClientSide) return DroneClientAccess.findClient(level, id);
        return level instanceof ServerLevel s && s.getEntity(id) instanceof DroneEntity drone ? drone : null;
    }

    // ===== Hand use: enter / exit camera =====

    @Override
    public InteractionResultHolder<ItemStack> use(final Level level, final Player player, final InteractionHand hand) {
        final ItemStack stack = player.getItemInHand(hand);
        // Only the main hand toggles the camera.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResultHolder.pass(stack);

        if (linkedDrone(stack) == null) {
            player.displayClientMessage(Component.translatable("item.create_ballistics.monitor.unbound")
                    .withStyle(ChatFormatting.RED), true);
            return InteractionResultHolder.fail(stack);
        }
        // Toggle the camera: entering needs the linked drone to be found, leaving always works.
        final boolean enter = !isPiloting(stack);
        if (enter && findLinked(level, linkedDrone(stack)) == null) {
            player.displayClientMessage(Component.translatable("item.create_ballistics.monitor.no_signal")
                    .withStyle(ChatFormatting.RED), true);
            return InteractionResultHolder.fail(stack);
        }
        stack.set(ModDataComponents.MONITOR_USING.get(), enter);
        if (level.isClientSide) {
            if (enter) PilotCamera.enter();
            else PilotCamera.exit();
        }
        return InteractionResultHolder.success(stack);
    }

    /**
     * Leaves the camera when the monitor is no longer selected, has no link, or the linked drone
     * cannot be found. Runs on both sides.
     */
    @Override
    public void inventoryTick(final ItemStack stack, final Level level, final Entity entity, final int slot, final boolean selected) {
        if (!isPiloting(stack)) return;
        final UUID id = linkedDrone(stack);
        if (!selected || id == null || findLinked(level, id) == null) {
            GarraNia.LOGGER.info("[火控] 遥控器自动退出视角：槽位选中={} 有绑定={} 找得到无人机={}（侧别={}）",
                    selected, id != null, id != null && findLinked(level, id) != null,
                    level.isClientSide ? "客户端" : "服务端");
            stack.remove(ModDataComponents.MONITOR_USING.get());
            if (level.isClientSide) PilotCamera.exit();
        }
    }

    // ===== Binding =====

    /** Links the monitor to the drone, or unlinks it while sneaking. */
    public boolean toggleLink(final Player player, final ItemStack stack, final DroneEntity drone) {
        UUID linked = linkedDrone(stack);
        final UUID id = drone.getUUID();

        // Sneaking always unlinks.
        if (player.isSecondaryUseActive()) {
            release(player, stack, drone);
            return linked != null;
        }

        if (linked != null && linked.equals(id)) {
            player.displayClientMessage(Component.translatable("item.create_ballistics.monitor.linked")
                    .withStyle(ChatFormatting.GREEN), true);
            return true; // already linked to this drone
        }

        // A drone controlled by another player cannot be taken.
        final String heldBy = drone.getController();
        if (heldBy != null && !heldBy.equals(player.getStringUUID())) {
            player.displayClientMessage(Component.translatable("item.create_ballistics.monitor.taken")
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }

        // A link to a drone that can no longer be found is dropped so a new one can be made.
        if (linked != null && findLinked(player.level(), linked) == null) {
            GarraNia.LOGGER.info("[火控] 遥控器上那条记录指向的无人机不在了 ⇒ 自愈解绑（旧={}）", linked);
            stack.remove(ModDataComponents.LINKED_DRONE.get());
            linked = null;
        }

        // Link only an uncontrolled drone to an unlinked monitor.
        if (heldBy == null && linked == null) {
            stack.set(ModDataComponents.LINKED_DRONE.get(), id);
            drone.setController(player);
            player.displayClientMessage(Component.translatable("item.create_ballistics.monitor.linked")
                    .withStyle(ChatFormatting.GREEN), true);
        } else {
            player.displayClientMessage(Component.translatable("item.create_ballistics.monitor.busy")
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }
        return true;
    }

    /** Unlinks the monitor and clears the drone's controller if it was the linked drone. */
    private static void release(final Player player, final ItemStack stack, final DroneEntity drone) {
        final UUID linked = linkedDrone(stack);
        if (linked == null) {
            player.displayClientMessage(Component.translatable("item.create_ballistics.monitor.not_linked")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        stack.remove(ModDataComponents.LINKED_DRONE.get());
        if (linked.equals(drone.getUUID())) drone.clearController();
        player.displayClientMessage(Component.translatable("item.create_ballistics.monitor.unlinked")
                .withStyle(ChatFormatting.RED), true);
    }

    /** The drone is gone: drop the link from every monitor its online controller carries. */
    public static void unlinkAll(final Level level, final UUID droneId, @Nullable final UUID controllerId) {
        final ServerPlayer owner = onlineOwner(level, controllerId);
        if (owner == null) {
            GarraNia.LOGGER.info("[火控] 无人机没了但自动解绑做不了：无人机={} 主人={}（不在线或没绑过）",
                    droneId, controllerId);
            return;
        }
        int cleared = 0;
        for (final ItemStack s : heldStacks(owner)) if (unlinkIfLinkedTo(s, droneId)) cleared++;
        GarraNia.LOGGER.info("[火控] 无人机没了 ⇒ 自动解绑：无人机={} 主人={} 清掉 {} 台遥控器",
                droneId, owner.getGameProfile().getName(), cleared);
        if (cleared > 0) owner.containerMenu.broadcastFullState();
    }

    /** Does this player carry a monitor linked to the given drone? */
    public static boolean holdsMonitorLinkedTo(final Player player, final UUID droneId) {
        for (final ItemStack stack : heldStacks(player)) {
            if (stack.getItem() instanceof MonitorItem && droneId.equals(linkedDrone(stack))) return true;
        }
        return false;
    }

    // 背包主格与副手里的所有物品。
    private static Iterable<ItemStack> heldStacks(final Player player) {
        final List<ItemStack> all = new ArrayList<>(
                player.getInventory().items.size() + 1);
        all.addAll(player.getInventory().items);
        all.addAll(player.getInventory().offhand);
        return all;
    }

    @Nullable
    private static ServerPlayer onlineOwner(final Level level, @Nullable final UUID ownerId) {
        return level instanceof ServerLevel s && ownerId != null
                ? s.getServer().getPlayerList().getPlayer(ownerId) : null;
    }

    private static boolean unlinkIfLinkedTo(final ItemStack stack, final UUID droneId) {
        if (stack.getItem() instanceof MonitorItem && droneId.equals(linkedDrone(stack))) {
            stack.remove(ModDataComponents.LINKED_DRONE.get());
            return true;
        }
        return false;
    }

    @Override
    public boolean shouldCauseReequipAnimation(final ItemStack oldStack, final ItemStack newStack, final boolean slotChanged) {
        // Never play the re-equip animation.
        return false;
    }

    // ===== Hover text =====

    @Override
    public void appendHoverText(final ItemStack stack, final TooltipContext context, final List<Component> tooltip, final TooltipFlag flag) {
        Tooltips.addLines(tooltip, "item.create_ballistics.monitor.help", ChatFormatting.GRAY);
        final UUID linked = linkedDrone(stack);
        if (linked == null) {
            tooltip.add(Component.translatable("item.create_ballistics.monitor.unbound")
                    .withStyle(ChatFormatting.DARK_GRAY));
            return;
        }
        final Player hoverer = DroneClientAccess.localPlayer();
        final DroneEntity drone = hoverer == null ? null : findLinked(hoverer.level(), linked);
        if (drone == null) {
            // Linked, but the drone cannot be found from here.
            tooltip.add(Component.translatable("item.create_ballistics.monitor.bound")
                    .withStyle(ChatFormatting.AQUA));
            tooltip.add(Component.translatable("item.create_ballistics.monitor.no_signal")
                    .withStyle(ChatFormatting.DARK_GRAY));
        } else {
            tooltip.add(Component.translatable("item.create_ballistics.monitor.bound").withStyle(ChatFormatting.AQUA));
            // Straight-line distance from the local player to the drone.
            tooltip.add(Component.translatable("item.create_ballistics.monitor.distance",
                    format(drone.distanceTo(hoverer))).withStyle(ChatFormatting.GRAY));
            // The drone's displayed world position.
            final Vec3 shown = PosDisplay.of(drone.level(), drone.position());
            tooltip.add(Component.translatable("item.create_ballistics.monitor.position",
                    String.format(Locale.ROOT, "%.1f", shown.x()),
                    String.format(Locale.ROOT, "%.1f", shown.y()),
                    String.format(Locale.ROOT, "%.1f", shown.z())).withStyle(ChatFormatting.GRAY));
        }
    }

    private static String format(final double v) {
        return String.format(Locale.ROOT, "%.1f", v) + "m";
    }
}
