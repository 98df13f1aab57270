/*
 * Everything here runs once on the mod bus while the client starts. clientInit also attaches one
 * game-bus listener, so every drone that later appears in a client level gets its sound from
 * DroneSoundHandler. The key mappings and overlays set up here are the same ones
 * IndicatorClientEvents and the overlays use at run time, so a key left out here never reports
 * presses.
 */
package net.garrania.client;

import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;

import net.garrania.GarraNia;
import net.garrania.entity.DroneEntity;
import net.garrania.item.MonitorItem;
import net.garrania.registry.ModBlockEntities;
import net.garrania.registry.ModEntities;
import net.garrania.registry.ModItems;
import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBufferCache;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * Client-only wiring: buffer caches, item properties, renderers, GUI layers, key mappings and drone sounds.
 */
@EventBusSubscriber(modid = "create_ballistics", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ModClientRegistrations {

    private ModClientRegistrations() {
    }

    @SubscribeEvent
    public static void clientInit(FMLClientSetupEvent event) {
        // This class listens on the mod bus, but EntityJoinLevelEvent is posted on the game bus,
        // so it has to be hooked by hand; without this line onEntityJoin never runs.
        NeoForge.EVENT_BUS.addListener(ModClientRegistrations::onEntityJoin); // a game-bus event
        // These compartments are registered once, at setup, so that buffers stored under these
        // keys can be cached.
        SuperByteBufferCache cache = SuperByteBufferCache.getInstance();
        cache.registerCompartment(CachedBuffers.PARTIAL);
        cache.registerCompartment(CachedBuffers.DIRECTIONAL_PARTIAL);
        cache.registerCompartment(KineticBlockEntityRenderer.KINETIC_BLOCK);
        // The registration is queued with enqueueWork so it runs on the main thread after parallel
        // setup. The "linked" property reads 1 when MonitorItem.linkedDrone finds a drone and 0
        // otherwise, which item model overrides can switch on.
        event.enqueueWork(() -> ItemProperties.register(ModItems.MONITOR.get(), GarraNia.id("linked"),
                (stack, level, holder, seed) -> MonitorItem.linkedDrone(stack) != null ? 1.0f : 0.0f));
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The node's renderer reads the full FACING property and passes true; the computer and
        // coordinator read HORIZONTAL_FACING and pass false.
        event.registerBlockEntityRenderer(ModBlockEntities.FIRE_CONTROL_NODE.get(),
                ctx -> new FireControlShaftRenderer<>(BlockStateProperties.FACING, true));
        event.registerBlockEntityRenderer(ModBlockEntities.FIRE_CONTROL_COMPUTER.get(),
                ctx -> new FireControlShaftRenderer<>(BlockStateProperties.HORIZONTAL_FACING, false));
        event.registerBlockEntityRenderer(ModBlockEntities.FIRE_CONTROL_COORDINATOR.get(),
                ctx -> new FireControlShaftRenderer<>(BlockStateProperties.HORIZONTAL_FACING, false));

        event.registerEntityRenderer(ModEntities.DRONE.get(), DroneRenderer::new);
    }

    @SubscribeEvent
    public static void registerGuiLayers(RegisterGuiLayersEvent event) {
        // Each registerAboveAll call stacks on top of the layers before it, so the spyglass frame
        // is drawn over both drone layers.
        event.registerAboveAll(GarraNia.id("drone_hud"), new DroneHudOverlay());
        event.registerAboveAll(GarraNia.id("drone_info"), new DroneInfoOverlay());
        event.registerAboveAll(GarraNia.id("indicator_spyglass"), new IndicatorOverlay());
    }

    @SubscribeEvent
    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(ModKeyMappings.OPEN_INDICATOR);
        event.register(ModKeyMappings.MOVE_FORWARD);
        event.register(ModKeyMappings.MOVE_BACK);
        event.register(ModKeyMappings.MOVE_LEFT);
        event.register(ModKeyMappings.MOVE_RIGHT);
        event.register(ModKeyMappings.MOVE_UP);
        event.register(ModKeyMappings.MOVE_DOWN);
    }

    /** Start the sound for any drone that joins a client level. */
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // The client-side check matters because this listener also sees server-level joins when
        // the game runs in one process.
        if (event.getLevel().isClientSide() && event.getEntity() instanceof DroneEntity drone) {
            DroneSoundHandler.register(drone);
        }
    }
}
