/*
 * Mixin that sends both deltas passed to LocalPlayer.turn inside MouseHandler.turnPlayer through
 * scopedSensitivity, so that function alone decides how far the view turns on each axis.
 */
package net.garrania.mixin;

import net.garrania.client.IndicatorClientEvents;
import net.minecraft.client.MouseHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/**
 * 鼠标转视角经 {@link IndicatorClientEvents#scopedSensitivity} 过一道：
 * 观瞄时降低灵敏度，驾驶无人机时冻结玩家视角。
 *
 * <p>钩 {@code MouseHandler#turnPlayer} 里对 {@code LocalPlayer#turn(DD)V} 的调用，改写偏航与俯仰两个增量。
 */
@Mixin(MouseHandler.class)
public abstract class MouseHandlerMixin {

    /**
     * Index 0 is the yaw delta, the first double of turn(DD)V.
     */
    @ModifyArg(method = "turnPlayer", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/player/LocalPlayer;turn(DD)V"), index = 0)
    private double garrania$scopedYaw(double yaw) {
        return IndicatorClientEvents.scopedSensitivity(yaw);
    }

    /**
     * Index 1 is the pitch delta, which goes through the same function as yaw.
     */
    @ModifyArg(method = "turnPlayer", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/player/LocalPlayer;turn(DD)V"), index = 1)
    private double garrania$scopedPitch(double pitch) {
        return IndicatorClientEvents.scopedSensitivity(pitch);
    }
}
