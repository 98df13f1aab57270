/*
 * Moves the client camera onto a drone the local player is piloting, after the normal camera setup
 * has run. The injected method reads the local player, checks the camera type and the main-hand
 * monitor stack, and looks up the linked drone. It then interpolates the drone's pose for the
 * current partial tick and writes rotation and position back through the two shadowed setters. If
 * any check fails, the method returns early and the vanilla pose stays in place.
 */
package net.garrania.mixin;

import java.util.UUID;

import net.garrania.entity.DroneEntity;
import net.garrania.item.MonitorItem;
import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 遥控无人机时的视角：把相机移到无人机上、朝向跟随其飞行姿态。
 *
 * <p>钩 {@link Camera#setup}（{@code RETURN}）：此时相机已按原目标定好姿态，
 * 若主手持 {@link MonitorItem} 且正在操作无人机，就用无人机的位置 / 朝向整段覆盖。
 * 仅在第一人称与第三人称后跟时生效；找不到所链接的无人机时不做处理。
 */
@Mixin(Camera.class)
public abstract class CameraMixin {
    /**
     * 相机相对机身的偏移：{@code FORWARD} 沿机头方向前移，{@code UP} 向上微抬。
     */
    private static final double CAMERA_FORWARD = 0.18;
    /**
     * Neither offset is rotated by pitch: CAMERA_UP is added straight to world Y, and the forward
     * shift uses yaw only.
     */
    private static final double CAMERA_UP = 0.075;

    @Shadow
    protected abstract void setRotation(float yRot, float xRot, float roll);

    @Shadow
    protected abstract void setPosition(double x, double y, double z);

    /**
     * Injecting at RETURN means the vanilla pose is computed first and then overwritten, so the
     * drone pose always wins when every check passes.
     */
    @Inject(method = "setup", at = @At("RETURN"))
    private void garrania$droneCamera(BlockGetter level, Entity focusedEntity, boolean detached,
                                              boolean thirdPersonReverse, float partialTick, CallbackInfo ci) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null) return;

        // 只在第一人称与第三人称后跟时接管相机。
        CameraType type = mc.options.getCameraType();
        // Any other camera type, such as third-person front, keeps the vanilla camera untouched.
        if (type != CameraType.FIRST_PERSON && type != CameraType.THIRD_PERSON_BACK) return;

        ItemStack stack = player.getMainHandItem();
        if (stack.getItem() instanceof MonitorItem && MonitorItem.isPiloting(stack)) {
            UUID linked = MonitorItem.linkedDrone(stack);
            if (linked == null) return;
            // A monitor that is piloting but has no link, or whose drone is not found in the
            // player's level, falls through to the vanilla camera.
            DroneEntity drone = MonitorItem.findLinked(player.level(), linked);
            if (drone == null) return;

            // 朝向：按 partialTick 在上一帧↔当前帧间插值；yaw 取最短弧插值（yRotO + wrap(Δ)·pT），
            // 避免 ±180° 穿越处线性插值抽搐。
            float yaw = drone.yRotO + Mth.wrapDegrees(drone.getYRot() - drone.yRotO) * partialTick;
            // Pitch is interpolated linearly without wrapping.
            float pitch = Mth.lerp(partialTick, drone.xRotO, drone.getXRot());

            // 跟随无人机渲染位置：按 partialTick 单轴插值。
            double drawX = Mth.lerp(partialTick, drone.xo, drone.getX());
            double drawY = Mth.lerp(partialTick, drone.yo, drone.getY());
            double drawZ = Mth.lerp(partialTick, drone.zo, drone.getZ());

            // 机体→世界的平移（不含 roll）：沿机头方向前移，再按 yaw 转到世界轴。
            double yRad = Math.toRadians(yaw);
            // The forward offset follows yaw: at yaw 0 it is dx 0 and dz 0.18 (toward +Z), and at
            // yaw 90 it is dx -0.18 and dz about 0.
            double dx = -CAMERA_FORWARD * Math.sin(yRad);
            double dz = CAMERA_FORWARD * Math.cos(yRad);
            double cx = drawX + dx;
            double cy = drawY + CAMERA_UP;
            double cz = drawZ + dz;

            // roll=0（不转动），pitch/yaw 跟无人机。
            setRotation(yaw, pitch, 0);

            setPosition(cx, cy, cz);
        }
    }
}
