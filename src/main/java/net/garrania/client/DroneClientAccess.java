package net.garrania.client;

import java.util.UUID;

import net.garrania.entity.DroneEntity;
import net.garrania.item.MonitorItem;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Piloting-ownership facts shared by client-side drone listeners. Client-only; never touch
 * from common code.
 */
public final class DroneClientAccess {

    private DroneClientAccess() {}

    /** The local player, or {@code null} when not in a world. */
    @Nullable
    public static Player localPlayer() {
        return Minecraft.getInstance().player;
    }

    /** Whether the local player is piloting the drone with {@code droneId}. */
    public static boolean isPilotingLocally(UUID droneId) {
        LocalPlayer player = Minecraft.getInstance().player;
        return player != null
                && MonitorItem.isPiloting(player.getMainHandItem())
                && droneId.equals(MonitorItem.linkedDrone(player.getMainHandItem()));
    }

    /** Client-level drone lookup by id; {@code null} off a client level or when not loaded. */
    @Nullable
    public static DroneEntity findClient(@Nullable Level level, UUID id) {
        return level instanceof ClientLevel client
                ? client.getEntities().get(id) instanceof DroneEntity drone ? drone : null
                : null;
    }
}
