package net.garrania.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import rbasamoyai.createbigcannons.cannon_control.contraption.PitchOrientedContraptionEntity;

/**
 * 把大炮给的俯仰上限从 60° 放宽到接近垂直。
 *
 * <p>这个 Mixin 注入到 Create Big Cannons（以下简称 CBC）的 PitchOrientedContraptionEntity。
 */
@Mixin(PitchOrientedContraptionEntity.class)
public abstract class PitchOrientedContraptionEntityMixin {

    /** 放宽后的俯仰上限（度）。 */
    private static final float RAISED_LIMIT = 89.9F;

    /** CBC 给大炮返回的俯仰上限（度），是我们识别目标的特征值。 */
    private static final float VANILLA_BIG_CANNON = 60.0F;

    /**
     * 把大炮的仰角上限从 60° 放宽到 89.9°（几乎垂直）。
     *
     * <p>注入到 maximumElevation 的所有 return 点，at=RETURN 让我们看到并改掉它的返回值。
     * 返回 60.0 时替换为 89.9；其他值与 89.9 取较小者。
     */
    @Inject(method = "maximumElevation()F", at = @At("RETURN"), cancellable = true)
    private void garrania$raiseElevationLimit(CallbackInfoReturnable<Float> cir) {
        float orig = cir.getReturnValueF();
        if (orig == VANILLA_BIG_CANNON) {
            cir.setReturnValue(RAISED_LIMIT);
        } else {
            cir.setReturnValue(Math.min(orig, RAISED_LIMIT));
        }
    }

}
