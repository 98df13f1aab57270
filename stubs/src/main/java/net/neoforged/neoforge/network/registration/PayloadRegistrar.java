// Stand-in for NeoForge 21.1's net.neoforged.neoforge.network.registration.PayloadRegistrar: keeps server-bound codecs and handlers.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * One static table is shared by every registrar, with no version or protocol kept, unlike
 * NeoForge's per-version registration.
 */
public class PayloadRegistrar {
    private record ToServer<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        @SuppressWarnings("unchecked")
        void receive(CustomPacketPayload payload, IPayloadContext ctx) {
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), ctx.player().level().registryAccess());
            codec.encode(buf, (T) payload);
            handler.handle(codec.decode(buf), ctx);
        }
    }

    private static final Map<ResourceLocation, ToServer<?>> TO_SERVER = new HashMap<>();

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        // A repeated id silently replaces the earlier entry here; NeoForge rejects duplicates.
        TO_SERVER.put(type.id(), new ToServer<>(codec, handler));
        return this;
    }

    /** Used by PacketDistributor: round-trips the payload through its codec and runs its handler. */
    public static void receiveOnServer(CustomPacketPayload payload, IPayloadContext ctx) {
        ToServer<?> entry = TO_SERVER.get(payload.type().id());
        if (entry == null) throw new IllegalStateException("No server-bound handler for " + payload.type().id());
        entry.receive(payload, ctx);
    }
}
