/*
 * Starts a test host once and checks that the mod's namespace contains exactly the expected
 * blocks, block entity types, sounds and data-component count. It also checks that each network
 * payload reaches a server handler, that the chunk ticket keeps a chunk loaded, and that the
 * client registrations supply GUI layers, the monitor item property, key mappings and renderers.
 * The client side is checked by posting registration events on a separate event bus.
 */
package net.garrania;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Set;
import java.util.stream.Collectors;

import net.garrania.cbc.ShellChunkKeeper;
import net.garrania.client.ModClientRegistrations;
import net.garrania.entity.DroneEntity;
import net.garrania.example.Host;
import net.garrania.net.*;
import net.garrania.registry.*;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** Job 1: loading the mod registers its content, payloads, ticket controller and client hooks. */
class GarraNiaTest {
    /**
     * Keeps only paths in the mod's namespace, so vanilla and other mods' entries do not change
     * the sets being compared.
     */
    static Set<String> ours(Set<ResourceLocation> keys) {
        return keys.stream().filter(k -> k.getNamespace().equals(GarraNia.MODID)).map(ResourceLocation::getPath)
                .collect(Collectors.toSet());
    }

    @Test
    void loadingTheModRegistersContentNetworkAndClientHooks() {
        // A host with world radius 4, the smallest world that covers this check.
        Host h = new Host(4);
        Set<String> blocks = Set.of("fire_control_node", "fire_control_coordinator", "fire_control_computer");
        // Exactly three blocks must exist, and each must have a block entity type under the same
        // name.
        assertEquals(blocks, ours(BuiltInRegistries.BLOCK.keySet()));
        assertEquals(blocks, ours(BuiltInRegistries.BLOCK_ENTITY_TYPE.keySet()));
        // containsAll allows the mod to register further items beyond these three.
        assertTrue(ours(BuiltInRegistries.ITEM.keySet()).containsAll(Set.of("artillery_indicator", "drone", "monitor")));
        // The node's block item is the same object that the block returns from asItem.
        assertSame(ModBlocks.FIRE_CONTROL_NODE_ITEM.get(), ModBlocks.FIRE_CONTROL_NODE.get().asItem());
        assertInstanceOf(DroneEntity.class, ModEntities.DRONE.get().create(h.level));
        assertEquals(Set.of("cannon_zoom_in", "drone_engine"), ours(BuiltInRegistries.SOUND_EVENT.keySet()));
        // Only the number of data component types is fixed here, not their names.
        assertEquals(11, ours(BuiltInRegistries.DATA_COMPONENT_TYPE.keySet()).size());
        assertEquals(6, ModCreativeTabs.MAIN.get().getDisplayItems().size());

        // Every payload has a server handler; a computer action at an empty spot is answered.
        PacketDistributor.sendToServer(new CoordinatorActionC2SPacket(BlockPos.ZERO, (byte) 0, 0, 0, 0));
        PacketDistributor.sendToServer(new DroneControlC2SPacket((short) 0));
        PacketDistributor.sendToServer(new DroneLookC2SPacket(0, 0));
        // No computer stands at BlockPos.ZERO, and the first message the player receives must be
        // the computer_unloaded text.
        PacketDistributor.sendToServer(new ComputerActionC2SPacket(BlockPos.ZERO, (byte) 0, 0, 0, 0, 0));
        assertEquals(Component.translatable("gui.create_ballistics.computer_unloaded").getString(),
                h.localPlayer.receivedMessages().get(0).getString());

        // The ticket controller keeps a chunk loaded.
        new ShellChunkKeeper().keep(h.level, h.player);
        // The chunk is marked unloaded after the ticket is taken, yet the player's position still
        // counts as loaded.
        h.level.setChunkLoaded(0, 0, false);
        assertTrue(h.level.isLoaded(h.player.blockPosition()));

        // Client: GUI layers, the monitor's "linked" property, key mappings and renderers.
        assertEquals(Set.of("drone_hud", "drone_info", "indicator_spyglass"), ours(Host.guiLayers.layers().keySet()));
        ItemStack monitor = new ItemStack(ModItems.MONITOR.get());
        var linked = ItemProperties.getProperty(monitor, GarraNia.id("linked"));
        // Before a drone is linked, the monitor's linked property is 0; storing a drone UUID in
        // LINKED_DRONE switches it to 1.
        assertEquals(0f, linked.call(monitor, h.client, h.localPlayer, 0));
        monitor.set(ModDataComponents.LINKED_DRONE.get(), h.player.getUUID());
        assertEquals(1f, linked.call(monitor, h.client, h.localPlayer, 0));
        IEventBus bus = BusBuilder.builder().build();
        // Registering the class on a separate bus collects its static listeners without the mod's
        // real event bus.
        bus.register(ModClientRegistrations.class);
        var keys = bus.post(new RegisterKeyMappingsEvent()).keyMappings();
        assertEquals(7, keys.size());
        // Each key mapping name must have a translation, shown by the translated string differing
        // from the raw key.
        for (var k : keys) assertNotEquals(k.getName(), Component.translatable(k.getName()).getString());
        var renderers = bus.post(new EntityRenderersEvent.RegisterRenderers());
        assertEquals(Set.of(ModEntities.DRONE.get()), renderers.entityRenderers().keySet());
        // A block entity renderer must be registered for every block entity type the mod lists.
        assertEquals(ModBlockEntities.allTypes(), renderers.blockEntityRenderers().keySet());
    }
}
