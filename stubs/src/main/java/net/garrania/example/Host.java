// Example host (not part of the mod): plays NeoForge's and Minecraft's part for the example and the tests.
package net.garrania.example;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.dsvv.cbcat.config.CBCATConfigs;
import com.mojang.authlib.GameProfile;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.garrania.GarraNia;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.javafmlmod.AutomaticEventSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

import rbasamoyai.createbigcannons.cannon_control.cannon_mount.CannonMountBlockEntity;
import rbasamoyai.createbigcannons.cannons.big_cannons.IBigCannonBlockEntity;
import rbasamoyai.createbigcannons.index.CBCBlocks;

public final class Host {
    /** The GUI layers the mod registered, bottom to top. */
    public static RegisterGuiLayersEvent guiLayers;
    private static boolean loaded;

    public final MinecraftServer server = new MinecraftServer();
    public final ServerLevel level = new ServerLevel(server);
    public final ClientLevel client;
    public final ServerPlayer player;
    public final LocalPlayer localPlayer;
    public final Minecraft mc = Minecraft.getInstance();

    /** Loads the mod once per JVM, as NeoForge would: buses, GarraNia, its subscribers, registration and setup. */
    public static synchronized void loadMod() {
        if (loaded) return;
        loaded = true;
        IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        new GarraNia(modBus, new ModContainer(GarraNia.MODID));
        try {
            AutomaticEventSubscriber.inject(modBus, AutomaticEventSubscriber.scan("net.garrania"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        CBCBlocks.register();
        for (var key : List.of(Registries.SOUND_EVENT, Registries.DATA_COMPONENT_TYPE, Registries.BLOCK, Registries.ITEM,
                Registries.ENTITY_TYPE, Registries.BLOCK_ENTITY_TYPE, Registries.CREATIVE_MODE_TAB)) {
            modBus.post(new RegisterEvent(key, BuiltInRegistries.REGISTRY.get(key.location())));
        }
        modBus.post(new RegisterTicketControllersEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new FMLClientSetupEvent());
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        modBus.post(guiLayers = new RegisterGuiLayersEvent());
        modBus.post(new RegisterKeyMappingsEvent());
    }

    /** A stone floor (top face at y = 64) over x, z in [-radius, radius], one player standing on it, and the
     *  optional mods declared loaded. */
    public Host(int radius, String... loadedMods) {
        ModList.setLoaded(loadedMods);
        // A loaded CBC:AT brings its server config.
        CBCATConfigs.SERVER = ModList.get().isLoaded("cbc_at") ? new CBCATConfigs.Server() : null;
        loadMod();
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                level.setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), 3);
            }
        }
        client = new ClientLevel(level);
        player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "Gunner"));
        server.getPlayerList().addPlayer(player);
        localPlayer = new LocalPlayer(client, player);
        client.addEntity(localPlayer);
        mc.level = client;
        mc.player = localPlayer;
        mc.setSingleplayerServer(server);
        mc.setScreen(null);
    }

    /** One game tick: the integrated server, then the client. */
    public void tick() {
        level.tick();
        mc.tick();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) tick();
    }

    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> T place(BlockPos pos, Block block) {
        level.setBlock(pos, block.defaultBlockState(), 3);
        return (T) level.getBlockEntity(pos);
    }

    /** Places a kinetic block turning at rpm, as a shaft would drive it. */
    public <T extends KineticBlockEntity> T placeTurning(BlockPos pos, Block block, float rpm) {
        T be = place(pos, block);
        be.setSpeed(rpm);
        return be;
    }

    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> T onClient(BlockPos pos) {
        return (T) client.getBlockEntity(pos);
    }

    /** A steel cannon on a mount at mountPos, bore along dir: a sliding breech on the block above the mount, then
     *  the chambers and barrels; loaded from the breech end with the charges and then the shell (null: none). */
    public CannonMountBlockEntity cannon(BlockPos mountPos, Direction dir, int chambers, int barrels, int charges,
                                         Block shell) {
        CannonMountBlockEntity mount = place(mountPos, CBCBlocks.CANNON_MOUNT);
        BlockPos pos = mountPos.above();
        place(pos, CBCBlocks.STEEL_SLIDING_BREECH);
        List<Block> load = new ArrayList<>();
        for (int i = 0; i < charges; i++) load.add(CBCBlocks.POWDER_CHARGE);
        if (shell != null) load.add(shell);
        for (int i = 0; i < chambers + barrels; i++) {
            pos = pos.relative(dir);
            IBigCannonBlockEntity tube = place(pos, i < chambers ? CBCBlocks.STEEL_CANNON_CHAMBER : CBCBlocks.STEEL_CANNON_BARREL);
            if (i < load.size()) {
                tube.cannonBehavior().loadBlock(new StructureBlockInfo(BlockPos.ZERO, load.get(i).defaultBlockState(), null));
            }
        }
        mount.assemble();
        return mount;
    }

    public void hold(ItemStack stack) {
        localPlayer.getInventory().items.set(localPlayer.getInventory().selected, stack);
    }

    /** Turns the player's eyes toward a point. */
    public void lookAt(Vec3 point) {
        Vec3 d = point.subtract(localPlayer.getEyePosition());
        localPlayer.setYRot((float) Math.toDegrees(Math.atan2(-d.x, d.z)));
        localPlayer.setXRot((float) -Math.toDegrees(Math.atan2(d.y, d.horizontalDistance())));
    }

    /** A click on the top face of a block. */
    public static BlockHitResult hitTop(BlockPos pos) {
        return new BlockHitResult(Vec3.atCenterOf(pos).add(0, 0.5, 0), Direction.UP, pos, false);
    }

    /** The text a screen draws this frame, one entry per drawString. */
    public List<String> render(Screen screen) {
        GuiGraphics g = new GuiGraphics(mc, new MultiBufferSource.BufferSource());
        screen.render(g, 0, 0, 1f);
        return texts(g);
    }

    /** The text the mod's GUI layer with this id draws this frame. */
    public List<String> render(String layerId) {
        GuiGraphics g = new GuiGraphics(mc, new MultiBufferSource.BufferSource());
        LayeredDraw.Layer layer = guiLayers.layers().get(ResourceLocation.fromNamespaceAndPath(GarraNia.MODID, layerId));
        layer.render(g, DeltaTracker.ONE);
        return texts(g);
    }

    private static List<String> texts(GuiGraphics g) {
        List<String> out = new ArrayList<>();
        for (GuiGraphics.Drawn d : g.drawn()) if (d.text() != null && !d.text().isBlank()) out.add(d.text());
        return out;
    }
}
