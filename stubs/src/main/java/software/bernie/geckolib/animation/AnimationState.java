// Stand-in for GeckoLib 4's software.bernie.geckolib.animation.AnimationState: the state of one animation frame (unused here).
package software.bernie.geckolib.animation;

import software.bernie.geckolib.animatable.GeoAnimatable;

public class AnimationState<T extends GeoAnimatable> {
    public AnimationState(T animatable, float limbSwing, float limbSwingAmount, float partialTick, boolean isMoving) {
    }
}
