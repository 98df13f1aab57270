/*
 * Registers the mod's four client-to-server payloads on the mod event bus. Each registration pairs
 * the payload's TYPE id with its stream codec and a handler that delegates to the packet's static
 * handle method.
 */
package net.garrania.net;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * 模组的网络负载注册（{@code RegisterPayloadHandlersEvent}）——所有客户端→服务端包统一进同一 registrar；
 * 之后每个新包加一行 {@code registrar.playToServer}。
 */
@EventBusSubscriber(modid = "create_ballistics", bus = EventBusSubscriber.Bus.MOD)
public final class ModPayloads {

    /**
     * Holds only static members and is not meant to be instantiated.
     */
    private ModPayloads() {
    }

    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        // All payloads share one registrar created with version string "1", which NeoForge
        // compares between client and server when they connect.
        PayloadRegistrar reg = event.registrar("1");

        // 协调台动作。
        reg.playToServer(CoordinatorActionC2SPacket.TYPE, CoordinatorActionC2SPacket.STREAM_CODEC, (pkt, ctx) -> CoordinatorActionC2SPacket.handle(pkt, ctx));
        // 通用火控计算机调数 / 下令。
        reg.playToServer(ComputerActionC2SPacket.TYPE, ComputerActionC2SPacket.STREAM_CODEC, (pkt, ctx) -> ComputerActionC2SPacket.handle(pkt, ctx));
        // 无人机控制键位 / 视线的输入流。
        reg.playToServer(DroneControlC2SPacket.TYPE, DroneControlC2SPacket.STREAM_CODEC, (pkt, ctx) -> DroneControlC2SPacket.handle(pkt, ctx));
        reg.playToServer(DroneLookC2SPacket.TYPE, DroneLookC2SPacket.STREAM_CODEC, (pkt, ctx) -> DroneLookC2SPacket.handle(pkt, ctx));
    }
}
