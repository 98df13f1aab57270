/*
 * Client-to-server payload that carries the drone control keys as one short bit mask. The codec
 * writes and reads that single short. On receipt, the handler moves to the game thread, resolves
 * the sender's piloted drone through MonitorItem, and stores the mask on it.
 */
package net.garrania.net;

import net.garrania.GarraNia;
import net.garrania.entity.DroneEntity;
import net.garrania.item.MonitorItem;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

/**
 * 无人机驾驶的输入包：上报控制键位掩码（short），服务端交给玩家正在驾驶的无人机
 * （{@link DroneEntity#setControlKeys}）。
 */
public record DroneControlC2SPacket(short keys) implements CustomPacketPayload {

    public static final Type<DroneControlC2SPacket> TYPE =
            new Type<>(GarraNia.id("drone_control"));

    /**
     * The mask travels as a short, so at most 16 key bits fit.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DroneControlC2SPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> buf.writeShort(p.keys),
                    buf -> new DroneControlC2SPacket(buf.readShort()));

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(DroneControlC2SPacket p, IPayloadContext ctx) {
        // enqueueWork runs the lambda on the main game thread, where entity state may be changed.
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            DroneEntity drone = MonitorItem.pilotedDrone(player);
            // If the sender is not piloting a drone, the keys are silently dropped.
            if (drone == null) return;
            drone.setControlKeys(p.keys);
        });
    }
}
