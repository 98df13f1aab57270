/*
 * Draws a floating label over the drone the player is looking at, showing its name and controller,
 * its distance and a durability bar. render exits early whenever nothing should show. Otherwise it
 * finds the nearest drone along the view ray that no block hides, then projects a point above the
 * drone's interpolated box onto the screen. It scales the label by zoomed field of view and
 * distance, and the draw helpers place their parts at fixed offsets inside that one pushed pose.
 */
package net.garrania.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.text.DecimalFormat;
import java.util.Optional;

import net.garrania.entity.DroneEntity;
import net.garrania.item.MonitorItem;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

public final class DroneInfoOverlay implements LayeredDraw.Layer {
    /**
     * Sets the ray length used to pick a drone, the distance past which no label shows, and the
     * distance over which the label scale falls off.
     */
    private static final double LOOK_RANGE = 512.0;
    private static final double ENTITY_PADDING = 0.3;
    private static final double HEAD_GAP = 0.5;
    /**
     * Applied in screen pixels before scaling, and negative because screen y grows downward.
     */
    private static final float ANCHOR_LIFT = -12f;

    private static final int NAME_Y = -13;
    private static final int RANGE_Y = 7;
    private static final int COLOR_TEXT = 0xFFFFFFFF;

    private static final DecimalFormat DECIMAL_FORMAT_1 = new DecimalFormat("##.#");

    /**
     * These are half-extents. A one-unit white frame spans ±40.5 to ±41.5 around a dark track 81
     * wide and 4 tall. The fill starts at x = -40 and is at most 80 wide, so a full bar leaves a
     * half-unit gap to the frame on every side.
     */
    private static final float BAR_FRAME_OUTER_X = 41.5f;
    private static final float BAR_FRAME_Y = 3f;
    private static final float BAR_TRACK_X = 40.5f;
    private static final float BAR_TRACK_Y = 2f;
    private static final float BAR_FILL_X = 40f;
    private static final float BAR_FILL_Y = 1.5f;
    private static final float BAR_FILL_WIDTH = 80f;
    private static final int COLOR_BAR = 0xFFFFFFFF;
    private static final int COLOR_BAR_TRACK = 0x80000000;

    /**
     * Float corners are needed here, since GuiGraphics.fill only takes ints. Corners are sorted
     * into min/max first, so the four vertices keep one winding order whatever order the caller
     * gives. The flush submits each quad before the next draw, so later quads and text land on top
     * in call order.
     */
    private static void fill(GuiGraphics guiGraphics, float x1, float y1, float x2, float y2, int color) {
        Matrix4f matrix = guiGraphics.pose().last().pose();
        if (x1 > x2) {
            float tmp = x1;
            x1 = x2;
            x2 = tmp;
        }
        if (y1 > y2) {
            float tmp = y1;
            y1 = y2;
            y2 = tmp;
        }
        VertexConsumer vertexConsumer = guiGraphics.bufferSource().getBuffer(RenderType.guiOverlay());
        vertexConsumer.addVertex(matrix, x1, y1, 0).setColor(color);
        vertexConsumer.addVertex(matrix, x1, y2, 0).setColor(color);
        vertexConsumer.addVertex(matrix, x2, y2, 0).setColor(color);
        vertexConsumer.addVertex(matrix, x2, y1, 0).setColor(color);
        guiGraphics.flush();
    }

    @Override
    public void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (player == null || minecraft.screen != null || minecraft.options.hideGui) {
            return;
        }
        if (MonitorItem.isPiloting(player.getMainHandItem())) {
            return;
        }
        DroneEntity drone = lookedAtDrone(player);
        if (drone == null) {
            return;
        }

        float partialTick = minecraft.gameRenderer.getMainCamera().getPartialTickTime();
        // Moves the tick-time box to the partial-tick position, so the label glides with the drone
        // between ticks instead of stepping once per tick.
        AABB interpolatedBounds = drone.getBoundingBox().move(drone.getPosition(partialTick).subtract(drone.position()));
        // The anchor is the center of the box's top face raised by HEAD_GAP: a box 1 tall centred
        // at y 64.5 gives y 65.5.
        Vec3 anchor = interpolatedBounds.getCenter().add(0.0, interpolatedBounds.getYsize()/2 + HEAD_GAP, 0.0);

        double fov = minecraft.options.fov().get() / IndicatorClientEvents.currentZoom();
        if (!WorldToScreen.canSee(anchor, fov)) {
            return;
        }

        Vec3 screen = WorldToScreen.toScreen(anchor);
        if (screen == null) {
            return;
        }
        double distance = player.distanceTo(drone);
        if (distance > LOOK_RANGE) {
            return;
        }
        // A narrower zoomed fov enlarges the label. At fov 70, baseScale is about 0.386. A drone
        // 256 blocks away gives (512-256)/512 = 0.5 and a scale of about 0.193. Beyond roughly 307
        // blocks the 0.4 clamp holds the factor.
        double baseScale = 30.0 / fov * 0.9;
        float scale = (float) (baseScale * Mth.clamp(Math.max((LOOK_RANGE - distance) / LOOK_RANGE, 0.1), 0.4, 1.0));

        PoseStack poseStack = guiGraphics.pose();
        // Translating before scaling keeps the anchor in screen pixels while the helpers' offsets
        // get scaled. The pop restores the pose for later HUD layers.
        poseStack.pushPose();
        poseStack.translate(screen.x, screen.y + ANCHOR_LIFT, 0);
        poseStack.scale(scale, scale, scale);

        drawName(guiGraphics, drone, minecraft);
        drawRange(guiGraphics, distance, minecraft);
        drawDurabilityBar(guiGraphics, drone);

        poseStack.popPose();
    }

    private static void drawName(GuiGraphics guiGraphics, DroneEntity drone, Minecraft minecraft) {
        MutableComponent line = drone.getDisplayName().copy();
        String controller = drone.getControllerName();
        if (controller != null) {
            line.append(Component.literal(" " + controller));
        }
        guiGraphics.drawString(minecraft.font, line, -minecraft.font.width(line)/2, NAME_Y, COLOR_TEXT, false);
    }

    private static void drawDurabilityBar(GuiGraphics guiGraphics, DroneEntity drone) {
        float durability = (float) (drone.getDurability() / DroneEntity.MAX_DURABILITY);
        float fillFrac = Mth.clamp(durability, 0f, 1f);

        // Order matters: the translucent track first, then the left, top, bottom and right frame
        // strips, then the fill drawn over the track.
        fill(guiGraphics, -BAR_TRACK_X, -BAR_TRACK_Y, BAR_TRACK_X, BAR_TRACK_Y, COLOR_BAR_TRACK);

        fill(guiGraphics, -BAR_FRAME_OUTER_X, -BAR_FRAME_Y, -BAR_TRACK_X, BAR_FRAME_Y, COLOR_BAR);
        fill(guiGraphics, -BAR_TRACK_X, -BAR_FRAME_Y, BAR_TRACK_X, -BAR_TRACK_Y, COLOR_BAR);
        fill(guiGraphics, -BAR_TRACK_X, BAR_TRACK_Y, BAR_TRACK_X, BAR_FRAME_Y, COLOR_BAR);
        fill(guiGraphics, BAR_TRACK_X, -BAR_FRAME_Y, BAR_FRAME_OUTER_X, BAR_FRAME_Y, COLOR_BAR);

        // The right edge is -40 + 80 × fraction, so 0.25 ends at -20 and 1.0 at +40.
        fill(guiGraphics, -BAR_FILL_X, -BAR_FILL_Y, -BAR_FILL_X + BAR_FILL_WIDTH * fillFrac, BAR_FILL_Y, COLOR_BAR);
    }

    private static void drawRange(GuiGraphics guiGraphics, double distance, Minecraft minecraft) {
        String line = DECIMAL_FORMAT_1.format(distance) + "M";
        guiGraphics.drawString(minecraft.font, line, -minecraft.font.width(line)/2, RANGE_Y, COLOR_TEXT, false);
    }

    /**
     * Returns the drone whose padded box the view ray enters nearest the eye, or null. Blocks are
     * clipped first using outline shapes and ignoring fluids. That hit distance, or 512 on a miss,
     * is the starting best, so drones behind the first block are never chosen.
     */
    @Nullable
    private static DroneEntity lookedAtDrone(LocalPlayer player) {
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getViewVector(1.0f).scale(LOOK_RANGE));
        BlockHitResult blockHit = player.level().clip(new ClipContext(
                eye,
                end,
                ClipContext.Block.OUTLINE,
                ClipContext.Fluid.NONE,
                player
        ));
        double closest = blockHit.getType() == HitResult.Type.MISS ? LOOK_RANGE : eye.distanceTo(blockHit.getLocation());
        DroneEntity drone = null;

        AABB searchBounds = new AABB(eye, end).inflate(1);
        for (Entity entity : player.level().getEntities(player, searchBounds, entity -> entity instanceof DroneEntity)) {
            // Each candidate's box is grown by ENTITY_PADDING before clipping. Because the test is
            // strict less-than, the first drone found wins a tie.
            Optional<Vec3> intersection = entity.getBoundingBox().inflate(ENTITY_PADDING).clip(eye, end);
            if (intersection.isEmpty()) {
                continue;
            }
            double distance = eye.distanceTo(intersection.get());
            if (distance < closest) {
                closest = distance;
                drone = (DroneEntity) entity;
            }
        }
        return drone;
    }
}
