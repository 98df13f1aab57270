/*
 * Draws ring-shaped progress indicators on the GUI. ring turns radius fractions into pixel radii,
 * rotates the pose so the arc starts at the top, and emits a triangle strip that alternates outer
 * and inner edge points along the arc; chargeRing layers a faint full track under the partial
 * fill.
 */
package net.garrania.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

public final class OverlayShapes {

    private OverlayShapes() {
    }

    // Radii as fractions of the shorter screen dimension.
    public static final float CHARGE_OUTER = 0.070f;
    public static final float CHARGE_INNER = 0.052f;

    public static void chargeRing(GuiGraphics gg, float cx, float cy, float progress) {
        if (progress <= 0f) {
            return;
        }
        // The track is drawn first at full progress so the fill overlays it; nothing at all is
        // drawn while progress is zero or negative.
        ring(gg, cx, cy, CHARGE_OUTER, CHARGE_INNER, 1f, 0f, 0f, 0f, 0.4f);  // track
        ring(gg, cx, cy, CHARGE_OUTER, CHARGE_INNER, progress, 1f, 1f, 1f, 0.8f);  // fill
    }

    public static void ring(GuiGraphics gg, float cx, float cy, float outerFrac, float innerFrac,
                               float progress, float... color) {
        if (progress <= 0f) {
            return;
        }
        // Example: a 427×240 GUI gives scale 240, so CHARGE_OUTER yields about 16.8 and
        // CHARGE_INNER about 12.5 pixels.
        float scale = Math.min(gg.guiWidth(), gg.guiHeight());
        float outer = outerFrac * scale;
        float inner = innerFrac * scale;
        float sweep = 2f * (float) Math.PI * progress;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::getPositionColorShader);

        PoseStack pose = gg.pose();
        pose.pushPose();
        // Rotating by -90° about the centre moves angle zero from the right to the top;
        // pushPose/popPose keep the rotation from leaking into later drawing.
        pose.rotateAround(Axis.ZP.rotationDegrees(-90f), cx, cy, 0f);
        Matrix4f m = pose.last().pose();
        BufferBuilder buf = Tesselator.getInstance().begin(
                VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.POSITION_COLOR);

        float step = (float) (Math.PI / 90f);  // 2 degrees per sample
        // One sample per 2°, so progress 0.25 gives 45 samples reaching t = π/2; color must hold
        // at least four values (r, g, b, a).
        int samples = (int) (180f * progress);
        for (int i = 0; i <= samples; i++) {
            float t = Math.min(i * step, sweep);
            float cos = Mth.cos(t);
            float sin = Mth.sin(t);
            buf.addVertex(m, cx + outer * cos, cy + outer * sin, 0f).setColor(color[0], color[1], color[2], color[3]);
            buf.addVertex(m, cx + inner * cos, cy + inner * sin, 0f).setColor(color[0], color[1], color[2], color[3]);
            if (t >= sweep) {
                break;
            }
        }
        BufferUploader.drawWithShader(buf.buildOrThrow());
        pose.popPose();
        RenderSystem.disableBlend();
    }
}
