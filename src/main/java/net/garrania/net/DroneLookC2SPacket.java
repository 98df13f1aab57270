/*
 * Client-to-server payload with two look-rotation speeds as doubles, sent instead of absolute
 * angles. The codec writes speedX then speedY. The handler runs on the game thread, finds the
 * drone the sender is piloting, and passes both speeds to applyLook.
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
 * 无人机视线速度 C2S：上报两轴视线转动速度（不带绝对视角），
 * 服务端经 {@link DroneEntity#applyLook} 作用到玩家正在驾驶的无人机。
 */
public record DroneLookC2SPacket(double speedX, double speedY) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<DroneLookC2SPacket> TYPE =
            new CustomPacketPayload.Type<>(GarraNia.id("drone_look"));

    public static final StreamCodec<RegistryFriendlyByteBuf, DroneLookC2SPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> { buf.writeDouble(p.speedX); buf.writeDouble(p.speedY); },
                    buf -> new DroneLookC2SPacket(buf.readDouble(), buf.readDouble()));

    @Override
    public @NotNull CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(DroneLookC2SPacket p, IPayloadContext ctx) {
        // 只作用于玩家当前驾驶的无人机。
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            DroneEntity drone = MonitorItem.pilotedDrone(player);
            // Speeds from a player who is not piloting are ignored.
            if (drone != null) drone.applyLook(p.speedX, p.speedY);
        });
    }
}
