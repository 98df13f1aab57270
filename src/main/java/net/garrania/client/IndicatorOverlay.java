package net.garrania.client;

import net.garrania.GarraNia;
import net.garrania.item.ArtilleryIndicatorItem;
import net.garrania.registry.ModDataComponents;
import net.garrania.registry.ModItems;
import net.garrania.util.StageText;
import net.garrania.util.Texts;
import net.minecraft.client.CameraType;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The spyglass overlay, drawn while the indicator is in scoping use in first person:
 * <ul>
 *   <li>the 2100x900 frame texture, sized from the shorter screen edge and eased up to 1.35x when
 *       entering the scope;</li>
 *   <li>the marked target and friendly sites;</li>
 *   <li>the charge ring, the artillery stage text and the measured range.</li>
 * </ul>
 */
public final class IndicatorOverlay implements LayeredDraw.Layer {

    /**
     * The whole texture is drawn as one stretched quad.
     */
    private static final ResourceLocation FRAME =
            GarraNia.id("textures/overlay/spyglass/spyglass.png");
    /**
     * These must match the PNG's pixel size: they serve as both the blit region and the texture
     * size.
     */
    private static final int FRAME_TEX_W = 2100;
    private static final int FRAME_TEX_H = 900;
    // The frame's height is its short axis; the width is derived from the texture so the drawn
    // frame never distorts.
    private static final float FRAME_ASPECT = FRAME_TEX_W / (float) FRAME_TEX_H;  // 2.3333
    // Full frame scale relative to the shorter screen edge.
    private static final float SCOPE_SCALE = 1.35f;

    // Range finder ray length and the farthest range that is reported as a number.
    private static final double RAY_LENGTH = 512.0;
    /**
     * Distances past this but within the ray report "far". A miss also lands here, since clip
     * returns the ray's end point at 512.
     */
    private static final double MAX_RANGE = 500.0;

    // Eased frame-scale multiplier (1.0 when not scoping → SCOPE_SCALE when fully in).
    private static float scopeScale = 1f;

    @Override
    public void render(GuiGraphics g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // First-person only, like the zoom it pairs with.
        if (player == null || mc.options.getCameraType() != CameraType.FIRST_PERSON || !isScoping(player)) {
            // Leaving the scope in any way resets the scale.
            scopeScale = 1f;                      // reset so re-entry eases in again
            return;
        }

        // Partial tick is capped at 1.6. The lerp factor 0.5 × pt is then at most 0.8, so one
        // frame never overshoots the full scale.
        float pt = Math.min(delta.getGameTimeDeltaPartialTick(true), 1.6f);

        // Ease in: while scoping, close the gap to full scale.
        scopeScale = Mth.lerp(Math.min(0.5f * pt, 1f), scopeScale, SCOPE_SCALE);

        int w = g.guiWidth();
        int h = g.guiHeight();
        float cx = w / 2f;
        float cy = h / 2f;

        // Draw order sets layering: frame first, then marks, ring and text on top.
        drawFrame(g, w, h);

        drawMarks(g, player, w, h);

        drawChargeRing(g, cx, cy);
        drawStageText(g, player, w, h);

        // Measured range next to the crosshair.
        g.drawString(mc.font, rangeText(player, pt),
                w / 2 + 12, h / 2 - 28, 0xFFFFFFFF, false);
    }

    // The artillery's stage, right-aligned in the free strip to the right of the hotbar.
    private static void drawStageText(GuiGraphics g, LocalPlayer player, int w, int h) {
        // The mirrored stage stored on the held indicator.
        StageText.Snapshot snapshot = ArtilleryIndicatorItem.mirroredStage(player.getMainHandItem());
        // No mirrored stage on the held indicator means no stage text.
        if (snapshot == null) {
            return;
        }
        // w / 2 + 91 is the right edge of the 182-pixel vanilla hotbar. The text sits 8 past it
        // and keeps 8 clear of the screen edge.
        FittedText.fitRight(g, StageText.of(snapshot, player.level()), w / 2 + 91 + 8, w - 8, 8, h - 48,
                StageText.color(snapshot, player.level()), true);
    }

    // The held indicator's last marked target and every friendly artillery site, projected onto the scope.
    private static void drawMarks(GuiGraphics g, LocalPlayer player, int w, int h) {
        // The zoomed field of view the marks are projected with.
        double fov = Minecraft.getInstance().options.fov().get()
                / IndicatorClientEvents.currentZoom();

        // Read from the main-hand stack. Null when nothing has been marked.
        BlockPos last = player.getMainHandItem().get(ModDataComponents.LAST_TARGET.get());
        if (last != null) {
            OverlayMarks.target(g, Vec3.atCenterOf(last), w, h, fov);
        }
        // Friendlies are read from the indicator's mirrored component.
        OverlayMarks.friendlies(g, player.getMainHandItem(), w, h, fov);
    }

    /**
     * Unlike IndicatorClientEvents.isScoping, this has no camera check; render tests the camera
     * itself.
     */
    private static boolean isScoping(LocalPlayer player) {
        return player.isUsingItem() && player.getUseItem().is(ModItems.ARTILLERY_INDICATOR.get());
    }

    // The charged-shot progress ring around the crosshair (1.0 = ready to fire).
    private static void drawChargeRing(GuiGraphics g, float cx, float cy) {
        OverlayShapes.chargeRing(g, cx, cy, IndicatorClientEvents.chargeProgress());
    }

    // Frame quad: height = scopeScale × the shorter screen edge, width = height × the frame's own
    // aspect (so the PNG's aspect is preserved). Centered on the screen.
    private static void drawFrame(GuiGraphics g, int w, int h) {
        // Example: a 480x270 GUI gives 270 × 1.35 = 364.5, so fh = 365 and fw = 851.
        float screenRef = Math.min(w, h) * scopeScale;
        // Max(1) keeps a tiny window from producing a zero-sized quad.
        int fh = Math.max(1, Math.round(screenRef));
        int fw = Math.max(1, Math.round(screenRef * FRAME_ASPECT));
        // Negative when the frame is wider than the screen. The overflow is split evenly and falls
        // off both edges.
        int x = (w - fw) / 2;
        int y = (h - fh) / 2;
        // blit(texture, x, y, width, height, u, v, regionW, regionH, texW, texH).
        g.blit(FRAME, x, y, fw, fh, 0, 0, FRAME_TEX_W, FRAME_TEX_H, FRAME_TEX_W, FRAME_TEX_H);
    }

    private static Component rangeText(LocalPlayer player, float partial) {
        Vec3 eye = player.getEyePosition(partial);
        BlockHitResult hit = player.level().clip(new ClipContext(
                eye, eye.add(player.getViewVector(partial).scale(RAY_LENGTH)),
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        double d = eye.distanceTo(hit.getLocation());
        // Shown with one decimal.
        return d > MAX_RANGE ? Component.translatable("gui.create_ballistics.indicator.range_far")
                : Component.translatable("gui.create_ballistics.indicator.range", Texts.num("%.1f", d));
    }

}
