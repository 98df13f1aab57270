/*
 * Carries coordinator commands from client to server as a block position, an action code and
 * target x, y, z. The handler runs on the server thread. It requires the player to be within reach
 * of the position and the block entity there to be a coordinator, then dispatches the action code
 * to one coordinator method.
 */
package net.garrania.net;

import net.garrania.GarraNia;
import net.garrania.block.entity.FireControlCoordinatorBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

/**
 * 协调台的客户端→服务端控制包。四个动作直接映射 {@link FireControlCoordinatorBlockEntity}：
 * 设定目标（值 {@code x,y,z}）、切换模式、全台瞄准、全台齐射。
 * 目标位置不是协调台或玩家够不着它时什么也不做。
 */
public record CoordinatorActionC2SPacket(BlockPos pos, byte action,
                                         double x, double y, double z) implements CustomPacketPayload {

    public static final byte ACTION_SET_TARGET = 0;
    public static final byte ACTION_CYCLE_MODE = 1;
    /** 全台按目标瞄准。 */
    public static final byte ACTION_LAY_ALL = 2;
    /** 全台齐射。 */
    public static final byte ACTION_FIRE_ALL = 3;

    public static final Type<CoordinatorActionC2SPacket> TYPE =
            new Type<>(GarraNia.id("coordinator_action"));

    /**
     * Writer and reader must keep the same order: position, action byte, then x, y, z as doubles.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CoordinatorActionC2SPacket> STREAM_CODEC =
            StreamCodec.of((buf, p) -> {
                buf.writeBlockPos(p.pos);
                buf.writeByte(p.action);
                buf.writeDouble(p.x);
                buf.writeDouble(p.y);
                buf.writeDouble(p.z);
            }, buf -> new CoordinatorActionC2SPacket(
                    buf.readBlockPos(), buf.readByte(),
                    buf.readDouble(), buf.readDouble(), buf.readDouble()));

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(CoordinatorActionC2SPacket p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Unlike the computer packet there is no indicator path, so out-of-reach requests are
            // dropped silently.
            if (!ctx.player().canInteractWithBlock(p.pos, 4.0)) return;
            if (ctx.player().level().getBlockEntity(p.pos) instanceof FireControlCoordinatorBlockEntity coordinator) {
                switch (p.action) {
                    // Only this action reads x, y, z. The others ignore the coordinates, and
                    // unknown codes fall to the empty default.
                    case ACTION_SET_TARGET -> coordinator.setTarget(p.x, p.y, p.z);
                    case ACTION_CYCLE_MODE -> coordinator.cycleMode();
                    case ACTION_LAY_ALL -> coordinator.layAllTarget();
                    case ACTION_FIRE_ALL -> coordinator.fireAll();
                    default -> {
                    }
                }
            }
        });
    }
}
