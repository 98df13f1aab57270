/*
 * Drives the drone through one Host that carries the server level and player, the client level and
 * local player, and the game client. The drone item places a drone on PAD, the monitor links it on
 * the server side, and one tick gives the client its copy before the monitor is used on the client
 * to start or stop piloting. Piloting tests then press pilot keys, move the mouse, scroll, post
 * FOV and render events and read chat and HUD text. Key mappings, pilot camera, camera type and
 * render distance persist between tests, so release() puts them back after each one.
 */
package net.garrania.entity;

import static net.minecraft.world.InteractionHand.MAIN_HAND;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.garrania.client.ModKeyMappings;
import net.garrania.client.PilotCamera;
import net.garrania.client.sound.DroneEngineSound;
import net.garrania.example.Host;
import net.garrania.item.MonitorItem;
import net.garrania.registry.ModDataComponents;
import net.garrania.registry.ModEntities;
import net.garrania.registry.ModItems;
import net.minecraft.client.CameraType;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.joml.Matrix4f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Jobs 10 and 11: the drone, its item and monitor, and its client side (camera, zoom, HUD, info, sound). */
class DroneEntityTest {
    /**
     * The drone is placed on top of this block, at (3.5, 64, 6.5).
     */
    static final BlockPos PAD = new BlockPos(3, 63, 6);
    final Host h = new Host(8);
    final ItemStack monitor = new ItemStack(ModItems.MONITOR.get());

    DroneEntityTest() {
        // Six blocks from the drone along Z, which is where the "6.0m" HUD distance and the "6M"
        // info range come from.
        h.localPlayer.setPos(3.5, 64, 0.5);
    }

    /**
     * Resolves a translation key the way chat and HUD text resolve it, so assertions compare final
     * strings.
     */
    static String tr(String key, Object... args) {
        return Component.translatable(key, args).getString();
    }

    /**
     * Only the newest chat message is checked, and only against a key without arguments.
     */
    static void assertLast(Player p, String key) {
        List<Component> m = p.receivedMessages();
        assertEquals(tr(key), m.get(m.size() - 1).getString());
    }

    /**
     * Gives two drone items only when the hand is empty, so a second placement still has one left;
     * with a monitor or other item in hand it uses that item instead. Returns the last drone found
     * within two blocks of the pad.
     */
    DroneEntity place() {
        if (h.player.getMainHandItem().isEmpty()) h.hold(new ItemStack(ModItems.DRONE.get(), 2));
        h.player.getMainHandItem().getItem().useOn(new UseOnContext(h.player, MAIN_HAND, Host.hitTop(PAD)));
        List<DroneEntity> all = h.level.getEntitiesOfClass(DroneEntity.class, new AABB(PAD).inflate(2));
        return all.get(all.size() - 1);
    }

    /**
     * The tick after linking lets the client receive the drone; before it, the monitor reports no
     * signal.
     */
    DroneEntity linked() {
        DroneEntity drone = place();
        h.hold(monitor);
        assertEquals(InteractionResult.CONSUME, drone.interact(h.player, MAIN_HAND));
        h.tick();
        return drone;
    }

    /**
     * Uses the monitor on the client side; each call switches piloting on or off.
     */
    void toggleCamera() {
        monitor.getItem().use(h.client, h.localPlayer, MAIN_HAND);
        h.tick();
    }

    /**
     * Camera setup and the engine sound position need the client-side copy, found by the server
     * drone's UUID.
     */
    DroneEntity onClient(DroneEntity drone) {
        return (DroneEntity) h.client.getEntities().get(drone.getUUID());
    }

    /**
     * Posts an FOV event with a base of 70 and returns the eased value; each call advances the
     * easing, so callers post it many times to let it settle.
     */
    double fov() {
        return NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFov(1, 70, true)).getFOV();
    }

    @AfterEach
    void release() {
        ModKeyMappings.MOVE_UP.setDown(false);
        h.mc.options.renderDistance().set(12);
        monitor.remove(ModDataComponents.MONITOR_USING.get());
        PilotCamera.exit();
        h.mc.options.setCameraType(CameraType.FIRST_PERSON);
        // Two hundred posts let a piloting zoom ease back to 70 before the next test measures FOV.
        for (int i = 0; i < 200; i++) fov(); // eases the drone zoom back
    }

    @Test
    void droneItemPlacesOnTheClickedFaceAndIsUsedUpOutsideCreative() {
        // The tick passes the local player's yaw to the server player, whose yaw the drone takes
        // when placed.
        h.localPlayer.setYRot(90);
        h.tick();
        DroneEntity drone = place();
        assertEquals(new Vec3(3.5, 64, 6.5), drone.position());
        assertEquals(90, drone.getYRot());
        assertEquals(1, h.player.getMainHandItem().getCount());
        // In creative the second drone is placed while the stack count stays at 1.
        h.player.getAbilities().instabuild = true;
        assertNotSame(drone, place());
        assertEquals(1, h.player.getMainHandItem().getCount());
    }

    @Test
    void monitorLinksAFreeDroneRefusesBusyOrForeignOnesAndUnlinksWhileSneaking() {
        DroneEntity drone = linked();
        assertLast(h.player, "item.create_ballistics.monitor.linked");
        assertEquals(drone.getUUID(), MonitorItem.linkedDrone(monitor));
        assertEquals(h.player.getStringUUID(), drone.getController());

        // The same player with a second monitor is refused because the drone already has a
        // controller.
        ItemStack spare = new ItemStack(ModItems.MONITOR.get());
        h.hold(spare);
        drone.interact(h.player, MAIN_HAND);
        assertLast(h.player, "item.create_ballistics.monitor.busy");
        assertNull(MonitorItem.linkedDrone(spare));

        ServerPlayer other = new ServerPlayer(h.server, h.level, new GameProfile(UUID.randomUUID(), "Other"));
        other.setItemInHand(MAIN_HAND, new ItemStack(ModItems.MONITOR.get()));
        drone.interact(other, MAIN_HAND);
        assertLast(other, "item.create_ballistics.monitor.taken");

        h.hold(monitor);
        // Sneaking is set on the local player and reaches the server player only after the tick.
        h.localPlayer.input.shiftKeyDown = true;
        h.tick();
        drone.interact(h.player, MAIN_HAND);
        assertLast(h.player, "item.create_ballistics.monitor.unlinked");
        assertNull(MonitorItem.linkedDrone(monitor));
        // Once unlinked the drone is free again, so the other player links it and becomes its
        // named controller.
        assertEquals(InteractionResult.CONSUME, drone.interact(other, MAIN_HAND));
        assertEquals("Other", drone.getControllerName());
    }

    @Test
    void pilotKeysLiftTheDroneWithItsEngineSoundAndTheMouseTurnsIt() {
        DroneEntity drone = place();
        h.hold(monitor);
        drone.interact(h.player, MAIN_HAND);
        // Using the monitor before any tick finds no client copy of the drone.
        monitor.getItem().use(h.client, h.localPlayer, MAIN_HAND);
        assertLast(h.localPlayer, "item.create_ballistics.monitor.no_signal"); // no client copy yet
        h.tick();
        toggleCamera();
        assertTrue(MonitorItem.isPiloting(monitor));
        // No engine sound plays before a pilot key is pressed.
        assertNull(engineSound(drone));
        double y = drone.getY();
        ModKeyMappings.MOVE_UP.setDown(true);
        h.tick(20);
        assertTrue(drone.getY() > y + 3);
        DroneEngineSound sound = engineSound(drone);
        assertNotNull(sound);

        float yaw = drone.getYRot();
        // Moving the mouse 200 pixels right turns the drone more than 10° within five ticks.
        h.mc.mouseHandler.setPos(h.mc.mouseHandler.xpos() + 200, h.mc.mouseHandler.ypos());
        h.tick(5);
        assertTrue(drone.getYRot() > yaw + 10);
        drone.hurt(drone.damageSources().flyIntoWall(), 100);
        h.tick(2);
        // Wrecking the drone stops its engine sound within two ticks.
        assertFalse(h.mc.getSoundManager().isActive(sound));
    }

    @Test
    void fastImpactsAndWaterWearTheSavedDurabilityAndWreckingItUnlinksTheMonitor() {
        DroneEntity drone = linked();
        drone.setPos(drone.getX(), 64.05, drone.getZ());
        // Falling at 0.15 blocks per tick from just above the floor leaves the durability at its
        // full 30.
        drone.setDeltaMovement(0, -0.15, 0);
        h.tick();
        assertEquals(30, drone.getDurability(), "no damage below 0.2 blocks/tick");
        drone.setPos(drone.getX(), 64.05, drone.getZ());
        // At 0.9 blocks per tick the impact costs more than one point.
        drone.setDeltaMovement(0, -0.9, 0);
        h.tick();
        double afterCrash = drone.getDurability();
        assertTrue(afterCrash < 29);

        // Resting on the floor for eight ticks costs nothing; standing in water for eight ticks
        // costs more than 0.4.
        h.tick(8);
        assertEquals(afterCrash, drone.getDurability());
        h.level.setBlock(drone.blockPosition(), Blocks.WATER.defaultBlockState(), 3);
        h.tick(8);
        assertTrue(drone.getDurability() < afterCrash - 0.4);
        DroneEntity saved = ModEntities.DRONE.get().create(h.level);
        // Durability, controller UUID and controller name all survive a save and load.
        saved.load(drone.saveWithoutId(new CompoundTag()));
        assertEquals(drone.getDurability(), saved.getDurability());
        assertEquals(h.player.getStringUUID(), saved.getController());
        assertEquals("Gunner", saved.getControllerName());

        drone.setPos(drone.getX(), 64.05, drone.getZ());
        // A fall at 5 blocks per tick wrecks the drone, and the monitor loses its link.
        drone.setDeltaMovement(0, -5, 0);
        h.tick();
        assertTrue(drone.isRemoved());
        assertNull(MonitorItem.linkedDrone(monitor));
    }

    @Test
    void aPilotedDronePastTheNearerDistanceEdgeIsLost() {
        // With simulation distance 10, a render distance of 6 makes the view edge nearer, and 12
        // makes the simulation edge nearer.
        h.server.getPlayerList().setSimulationDistance(10);
        for (int view : new int[] {6, 12}) {
            h.mc.options.renderDistance().set(view);
            DroneEntity drone = linked();
            // Unpiloted, a far drone stays.
            drone.setPos(drone.getX() + 16 * Math.min(view, 10), 70, drone.getZ());
            h.tick(3);
            assertFalse(drone.isRemoved());
            toggleCamera();
            h.tick(2);
            assertTrue(drone.isRemoved());
            assertLast(h.player, view < 10 ? "entity.create_ballistics.drone.link_lost_view"
                    : "entity.create_ballistics.drone.link_lost_sim");
            assertNull(MonitorItem.linkedDrone(monitor));
            assertFalse(MonitorItem.isPiloting(monitor));
            // After the monitor linked, the hand holds it, so a fresh drone item is put back for
            // place() in the next round.
            h.hold(new ItemStack(ModItems.DRONE.get()));
        }
    }

    @Test
    void sneakingWithAnEmptyHandRecoversTheDrone() {
        DroneEntity drone = linked();
        // Slot 1 is empty, so the next interactions use an empty hand; without sneaking the drone
        // stays.
        h.localPlayer.getInventory().selected = 1;
        h.tick();
        drone.interact(h.player, MAIN_HAND);
        assertFalse(drone.isRemoved());
        h.localPlayer.input.shiftKeyDown = true;
        h.tick();
        drone.interact(h.player, MAIN_HAND);
        assertTrue(drone.isRemoved());
        assertLast(h.player, "entity.create_ballistics.drone.recovered");
        // Recovery drops the drone as an item near the pad and clears the monitor's link.
        var drops = h.level.getEntitiesOfClass(ItemEntity.class, new AABB(PAD).inflate(2));
        assertTrue(drops.get(0).getItem().is(ModItems.DRONE.get()));
        assertNull(MonitorItem.linkedDrone(monitor));
    }

    // ---- client (job 11) ----

    @Test
    void pilotingTakesTheBackCameraAndScrollZoomsUntilTheViewIsGivenBack() {
        DroneEntity drone = linked();
        h.mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
        // Before piloting, scrolling is not cancelled and stays with the game.
        assertFalse(NeoForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(2)).isCanceled());
        toggleCamera();
        assertEquals(CameraType.THIRD_PERSON_BACK, h.mc.options.getCameraType());
        // While piloting, the scroll is cancelled and taken as drone zoom.
        assertTrue(NeoForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(2)).isCanceled());
        for (int i = 0; i < 200; i++) fov();
        // After scrolling, FOV settles at 70 / 1.8, about 38.9, matching the "1.8x" the HUD shows.
        assertEquals(70 / 1.8, fov(), 0.01);
        // Placing the camera on the client drone is what lets the HUD render.
        h.mc.gameRenderer.getMainCamera().setup(h.client, onClient(drone), false, false, 1f);
        assertTrue(h.render("drone_hud").contains("1.8x"));
        toggleCamera();
        // Stopping piloting restores the camera type that was set before, and FOV eases back to
        // 70.
        assertEquals(CameraType.THIRD_PERSON_FRONT, h.mc.options.getCameraType());
        for (int i = 0; i < 200; i++) fov();
        assertEquals(70, fov(), 0.01);
        // Losing the drone while piloting also gives the view back.
        toggleCamera();
        drone.hurt(drone.damageSources().flyIntoWall(), 100);
        h.tick();
        assertEquals(CameraType.THIRD_PERSON_FRONT, h.mc.options.getCameraType());
    }

    @Test
    void hudShowsHullAndDistanceAndWarnsNearTheDistanceEdge() {
        DroneEntity drone = linked();
        // With the drone linked but not piloted, the HUD draws nothing.
        assertEquals(List.of(), h.render("drone_hud"));
        toggleCamera();
        h.mc.gameRenderer.getMainCamera().setup(h.client, onClient(drone), false, false, 1f);
        List<String> hud = h.render("drone_hud");
        // Hull shows current and full durability, 30 of 30, and the distance is 6 blocks from the
        // player.
        assertTrue(hud.contains(tr("gui.create_ballistics.drone.hud.durability", "30", "30")));
        assertTrue(hud.contains(tr("gui.create_ballistics.drone.hud.distance", "6.0m")));
        String warning = tr("gui.create_ballistics.drone.hud.near_sim_edge");
        assertFalse(hud.contains(warning));

        drone.setPos(16 * 9 + 0.5, 70, 6.5); // 9 chunks: within 2 of the 10-chunk simulation distance
        // Ten ticks pass before the warning is read from the HUD.
        h.tick(10);
        assertTrue(h.render("drone_hud").contains(warning));
    }

    @Test
    void lookingAtADroneShowsItsNameControllerAndRange() {
        DroneEntity drone = linked();
        // The crosshair is aimed at the drone's client-side bounding box centre.
        h.lookAt(onClient(drone).getBoundingBox().getCenter());
        h.tick();
        h.mc.gameRenderer.getMainCamera().setup(h.client, h.localPlayer, false, false, 1f);
        // The level renderer's matrices, as WorldToScreen captures them.
        float aspect = h.mc.getWindow().getGuiScaledWidth() / (float) h.mc.getWindow().getGuiScaledHeight();
        // View matrix from the player's pitch and yaw + 180 and a 70° perspective, so the drone
        // projects onto the screen where the info label is drawn.
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_WEATHER,
                new Matrix4f().rotationX((float) Math.toRadians(h.localPlayer.getXRot()))
                        .rotateY((float) Math.toRadians(h.localPlayer.getYRot() + 180)),
                new Matrix4f().perspective((float) Math.toRadians(70), aspect, 0.05f, 1000f)));
        // Label lines are the drone's name with its controller's name, then the range rounded to
        // whole blocks.
        assertEquals(List.of(tr("entity.create_ballistics.drone") + " Gunner", "6M"), h.render("drone_info"));

        // Looking well away from the drone clears the info.
        h.lookAt(new Vec3(3.5, 64, -20));
        h.tick();
        assertEquals(List.of(), h.render("drone_info"));
    }

    /**
     * Finds a playing engine sound positioned exactly at the client drone, or null when there is
     * none.
     */
    DroneEngineSound engineSound(DroneEntity drone) {
        for (var s : h.mc.getSoundManager().playing())
            if (s instanceof DroneEngineSound e && new Vec3(e.getX(), e.getY(), e.getZ()).equals(onClient(drone).position())) return e;
        return null;
    }
}
