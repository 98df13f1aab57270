/*
 * Projects world positions to GUI-scaled screen coordinates. Each level render copies the
 * model-view and projection matrices at the after-weather stage; toScreen applies them to the
 * camera-to-point vector, divides by w and maps to GUI pixels, while canSee is a separate cone
 * test against the look direction.
 */
package net.garrania.client;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Vector4f;

@EventBusSubscriber(modid = "create_ballistics", value = Dist.CLIENT)
public final class WorldToScreen {
    private static final Matrix4f MODEL_VIEW = new Matrix4f();
    private static final Matrix4f PROJECTION = new Matrix4f();
    private static boolean captured;

    private WorldToScreen() {
    }

    @SubscribeEvent
    public static void onRenderStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_WEATHER) {
            return;
        }
        MODEL_VIEW.set(event.getModelViewMatrix());
        PROJECTION.set(event.getProjectionMatrix());
        captured = true;
    }

    public static Vec3 toScreen(Vec3 world) {
        // Returns null until a first after-weather stage has been captured, and when w is zero.
        if (!captured) {
            return null;
        }
        Camera camera = Minecraft.getInstance().gameRenderer.getMainCamera();
        Vec3 rel = camera.getPosition().vectorTo(world);
        Vector4f clip = new Vector4f((float) rel.x, (float) rel.y, (float) rel.z, 1f);
        clip.mul(MODEL_VIEW).mul(PROJECTION);
        float depth = clip.w;
        if (depth == 0f) return null;
        clip.div(depth);
        // Normalised x from -1 to 1 maps to 0..width and y is flipped since GUI y grows downward;
        // e.g. x 0.5 on a 400-wide GUI gives 300, and z carries w.
        return new Vec3(
                Minecraft.getInstance().getWindow().getGuiScaledWidth() * (0.5 + clip.x * 0.5),
                Minecraft.getInstance().getWindow().getGuiScaledHeight() * (0.5 - clip.y * 0.5),
                depth
        );
    }

    public static boolean canSee(Vec3 world, double hFovDegrees) {
        Camera camera = Minecraft.getInstance().gameRenderer.getMainCamera();
        Vec3 toPoint = camera.getPosition().vectorTo(world);
        if (toPoint.lengthSqr() < 1e-6) return true;
        Vec3 dir = toPoint.normalize();
        Vec3 look = new Vec3(camera.getLookVector());
        double cos = dir.dot(look);
        // Clamping stops rounding from pushing cos past ±1, where acos yields NaN; a point 40° off
        // the look axis fails for hFovDegrees 35.
        double angle = Math.toDegrees(Math.acos(Mth.clamp(cos, -1.0, 1.0)));
        return angle < hFovDegrees;
    }
}
