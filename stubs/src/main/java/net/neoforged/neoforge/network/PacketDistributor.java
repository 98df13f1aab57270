// Stand-in for NeoForge 21.1's net.neoforged.neoforge.network.PacketDistributor: the integrated server receives at once.
package net.neoforged.neoforge.network;

import java.util.concurrent.CompletableFuture;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {}

    /**
     * The handler and its queued work run at once on this thread, whereas NeoForge sends the
     * packet and queues the work on the server thread.
     */
    public static void sendToServer(CustomPacketPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        Player sender = mc.getSingleplayerServer().getPlayerList().getPlayer(mc.player.getUUID());
        PayloadRegistrar.receiveOnServer(payload, new IPayloadContext() {
            public Player player() { return sender; }

            public CompletableFuture<Void> enqueueWork(Runnable task) {
                task.run();
                return CompletableFuture.completedFuture(null);
            }
        });
    }
}
