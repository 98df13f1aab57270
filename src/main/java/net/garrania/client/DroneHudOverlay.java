package net.garrania.client;

import net.garrania.GarraNia;
import net.garrania.entity.DroneEntity;
import net.garrania.item.ArtilleryIndicatorItem;
import net.garrania.item.MonitorItem;
import net.garrania.registry.ModDataComponents;
import net.garrania.registry.ModItems;
import net.garrania.util.StageText;
import net.garrania.util.Texts;
import net.minecraft.client.CameraType;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Looking-through-the-drone HUD: cross-hair, zoom meter, distance, durability and range
 * readouts, entity markers in a fixed cone, and edge warnings
 * ({@code gui.create_ballistics.drone.hud.near_view_edge} when the render distance is the
 * binding limit, {@code gui.create_ballistics.drone.hud.near_sim_edge} otherwise). Shown in
 * first person or third-person back, with no screen open.
 */
public final class DroneHudOverlay implements LayeredDraw.Layer {

    private static ResourceLocation tex(String name) {
        return GarraNia.id("textures/overlay/drone/" + name + ".png");
    }
    private static final ResourceLocation CROSSHAIR = tex("drone_crosshair");
    private static final ResourceLocation FOV_BAR = tex("drone_fov");
    private static final ResourceLocation FOV_MARK = tex("drone_fov_move");
    private static final ResourceLocation ENTITY_FRAME = tex("drone_marker_frame");

    /** Zoom-slider offset in GUI pixels per unit of zoom above 1x. */
    private static final double ZOOM_SLIDE = 23.8;

    /** Entity-frame sprite size (GUI pixels). */
    private static final int FRAME_SIZE = 24;

    /** Block ranges beyond this read as "---m" (blocks). */
    private static final double MAX_RANGE = 500.0;

    /** Warn within this many chunks of the nearer of render and simulation distance. */
    private static final int WARN_MARGIN_CHUNKS = 2;

    /**
     * STAGE_DY is the vertical offset of the warning (above the cross-hair) and the stage line
     * (below it). STAGE_LEFT is the left edge of the durability readout and the stage span.
     */
    private static final int STAGE_DY = 47;
    private static final int STAGE_LEFT = 77;

    /** Entity-marker max distance (from the drone's eye) and cone half-angle. */
    private static final double FRAME_RANGE = 256.0;
    private static final double FRAME_ANGLE = 30.0;

    @Override
    public void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || mc.screen != null || mc.options.hideGui) return;
        if (!MonitorItem.isPiloting(player.getMainHandItem())) return;
        DroneEntity drone = MonitorItem.pilotedDrone(player);
        if (drone == null) return;
        CameraType type = mc.options.getCameraType();
        // Other camera types, such as third-person front, draw no HUD.
        if (type != CameraType.FIRST_PERSON && type != CameraType.THIRD_PERSON_BACK) return;

        int w = guiGraphics.guiWidth();
        int h = guiGraphics.guiHeight();
        double zoom = DroneViewEvents.zoomLerp();
        // The cap limits the entity-frame interpolation. It extrapolates at most 0.6 of a tick
        // past the current position.
        float partial = Math.min(deltaTracker.getGameTimeDeltaPartialTick(true), 1.6F);

        // Crosshair.
        guiGraphics.blit(CROSSHAIR, w / 2 - 16, h / 2 - 16, 0.0F, 0.0F, 32, 32, 32, 32);

        // Zoom meter: bar right of the cross-hair, marker slides up with the zoom.
        int slide = (int) ((zoom - 1.0) * ZOOM_SLIDE);
        // The 129-pixel bar spans from 64 above the centre to 64 below. The marker sprite has the
        // same size and is shifted up by the slide.
        guiGraphics.blit(FOV_BAR, w / 2 + 100, h / 2 - 64, 0.0F, 0.0F, 64, 129, 64, 129);
        guiGraphics.blit(FOV_MARK, w / 2 + 100, h / 2 - 64 - slide, 0.0F, 0.0F, 64, 129, 64, 129);
        // Numeric zoom factor, moving with the marker.
        guiGraphics.drawString(mc.font, Component.literal(Texts.num("%.1f", zoom) + "x"), w / 2 + 144, h / 2 + 56 - slide,
                -1, false);

        // Horizontal distance to the drone, and a warning near the loaded-chunk edge.
        double distance = player.position().subtract(drone.position()).horizontalDistance();
        // Chebyshev distance in chunks between drone and player.
        BlockPos dronePos = drone.blockPosition();
        // Shifting by 4 turns a block coordinate into a chunk coordinate and rounds toward
        // negative infinity, so x = -1 is chunk -1.
        int dxChunks = Math.abs((dronePos.getX() >> 4) - (player.blockPosition().getX() >> 4));
        int dzChunks = Math.abs((dronePos.getZ() >> 4) - (player.blockPosition().getZ() >> 4));
        int chunksAway = Math.max(dxChunks, dzChunks);
        int renderChunks = mc.options.renderDistance().get();
        // Without a connection, 16 chunks is assumed.
        int simChunks = mc.getConnection() != null ? mc.getConnection().serverSimulationDistance : 16;
        // On a tie, the view-edge message is used.
        boolean viewEdgeIsNearer = renderChunks <= simChunks;
        // With render 12 and simulation 10, the limit is 10, so the warning shows from 8 chunks
        // away with the simulation-edge text.
        Component warning = chunksAway >= Math.min(renderChunks, simChunks) - WARN_MARGIN_CHUNKS
                ? Component.translatable(viewEdgeIsNearer ? "gui.create_ballistics.drone.hud.near_view_edge" : "gui.create_ballistics.drone.hud.near_sim_edge")
                : null;
        // The warning also turns the distance and range readouts red.
        int color = warning != null ? 0xFFFF0000 : -1;
        // Keeps the text's left edge on screen when the warning is wider than the GUI.
        if (warning != null) guiGraphics.drawString(mc.font, warning, Math.max(0, w / 2 - mc.font.width(warning) / 2),
                h / 2 - STAGE_DY, 0xFFFF0000, false);
        // Distance and durability readouts under the cross-hair.
        Component distanceLine = Component.translatable("gui.create_ballistics.drone.hud.distance",
                Texts.num("%.1f", distance) + "m");
        guiGraphics.drawString(mc.font, distanceLine, w / 2 + 10, h / 2 + 33, color, false);
        Component durabilityLine = Component.translatable("gui.create_ballistics.drone.hud.durability",
                Texts.num("%.0f", drone.getDurability()),
                Texts.num("%.0f", DroneEntity.MAX_DURABILITY));
        guiGraphics.drawString(mc.font, durabilityLine,
                w / 2 - STAGE_LEFT, h / 2 + 33, -1, false);

        // Stage of the acting artillery indicator, if any.
        ItemStack indicator = ArtilleryIndicatorItem.actingIndicator(player);
        StageText.Snapshot stage =
                indicator.isEmpty() ? null : ArtilleryIndicatorItem.mirroredStage(indicator);
        if (stage != null) {
            // Fitted to the span left of the zoom bar.
            FittedText.fitRight(guiGraphics, StageText.of(stage, player.level()),
                    w / 2 - STAGE_LEFT, w / 2 + 100 - 6, 8, h / 2 + STAGE_DY,
                    StageText.color(stage, player.level()), true);
        }

        // Range readout above the cross-hair.
        guiGraphics.drawString(mc.font, rangeText(mc, drone), w / 2 + 12, h / 2 - 28, color, false);

        // Effective field of view for the off-hand marks.
        double fov = mc.options.fov().get() / zoom;
        drawEntityFrames(guiGraphics, drone, partial);
        drawOffhandMarks(guiGraphics, player, w, h, fov);
        OverlayShapes.chargeRing(guiGraphics, w / 2f, h / 2f, IndicatorClientEvents.chargeProgress());
    }

    /**
     * Ranging readout: distance to the entity under the cross-hair with its name, else the
     * distance to the block hit, or "---m" beyond {@link #MAX_RANGE}.
     */
    private static Component rangeText(Minecraft mc, DroneEntity drone) {
        Vec3 camera = mc.gameRenderer.getMainCamera().getPosition();
        Vec3 view = drone.getViewVector(1.0F);
        BlockHitResult blockHit = drone.level().clip(new ClipContext(
                camera, camera.add(view.scale(CrosshairPick.RAY_LENGTH)),
                ClipContext.Block.OUTLINE,
                ClipContext.Fluid.NONE, drone));
        // Measured from the camera. When no block is hit, the result location is the ray end.
        double blockRange = camera.distanceTo(blockHit.getLocation());
        Entity looked = CrosshairPick.lookingEntity(drone, camera, view);
        String target;
        if (looked != null) {
            // Entity range is measured from the drone, not from the camera like the block range.
            target = Texts.num("%.1f", drone.distanceTo(looked)) + "m " + looked.getDisplayName().getString();
        } else if (blockRange > MAX_RANGE) {
            target = "---m";
        } else {
            target = Texts.num("%.1f", blockRange) + "m";
        }
        return Component.translatable("gui.create_ballistics.drone.hud.ranging", target);
    }

    /** Frames on entities inside the drone's viewing cone with a clear line of sight. */
    private static void drawEntityFrames(GuiGraphics guiGraphics, DroneEntity drone, float partial) {
        // Markers are drawn only when the drone sits in a client level.
        if (!(drone.level() instanceof ClientLevel level)) return;
        Vec3 eye = drone.getEyePosition();
        Vec3 look = drone.getLookAngle();
        Vec3 origin = drone.position();
        for (Entity e : level.getEntities().getAll()) {
            if (e == drone || !e.isAlive() || e.isSpectator() || e instanceof Projectile) continue;
            if (e.getVehicle() != null) continue; // riders are skipped
            // Range is checked from the eye, but the angle below is taken from the drone's
            // position.
            if (e.position().distanceTo(eye) > FRAME_RANGE) continue;
            Vec3 toTarget = e.position().subtract(origin);
            // An entity at the drone's position has no direction to compare.
            if (toTarget.lengthSqr() < 1.0E-6) continue;
            // Rounding can push the dot product just past ±1, and the arc cosine of that is NaN.
            double angle = Math.toDegrees(Math.acos(Mth.clamp(
                    toTarget.normalize().dot(look), -1.0, 1.0)));
            // A 30 degree half-angle makes a 60 degree wide cone.
            if (angle >= FRAME_ANGLE) continue;
            // Line of sight: hidden behind a block means no frame.
            if (drone.level().clip(new ClipContext(
                    eye, e.getEyePosition(),
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, drone)).getType()
                    == HitResult.Type.BLOCK) continue;
            // Interpolated eye point, so the frame follows the entity between ticks.
            Vec3 point = new Vec3(Mth.lerp(partial, e.xo, e.getX()),
                    Mth.lerp(partial, e.yo + e.getEyeHeight(), e.getEyeY()),
                    Mth.lerp(partial, e.zo, e.getZ()));
            Vec3 screen = WorldToScreen.toScreen(point);
            // No screen position means no frame.
            if (screen == null) continue;
            // Frame centred on the entity's eye point.
            guiGraphics.blit(ENTITY_FRAME,
                    (int) Math.round(screen.x) - FRAME_SIZE / 2, (int) Math.round(screen.y) - FRAME_SIZE / 2,
                    FRAME_SIZE, FRAME_SIZE, 0.0F, 0.0F, FRAME_SIZE, FRAME_SIZE, FRAME_SIZE, FRAME_SIZE);
        }
    }

    /** Marks from an artillery indicator in the off hand: its last target and the friendly marks. */
    private static void drawOffhandMarks(GuiGraphics guiGraphics, LocalPlayer player,
                                         int screenW, int screenH, double fov) {
        ItemStack off = player.getOffhandItem();
        if (!off.is(ModItems.ARTILLERY_INDICATOR.get())) return;
        BlockPos target = off.get(ModDataComponents.LAST_TARGET.get());
        // With no stored target, only the friendly marks are drawn.
        if (target != null) {
            OverlayMarks.target(guiGraphics, Vec3.atCenterOf(target), screenW, screenH, fov);
        }
        OverlayMarks.friendlies(guiGraphics, off, screenW, screenH, fov);
    }

    private static int maxDistance(Minecraft mc) {
        int simChunks = mc.getConnection() != null ? mc.getConnection().serverSimulationDistance : 16;
        return simChunks * 16;
    }
}
