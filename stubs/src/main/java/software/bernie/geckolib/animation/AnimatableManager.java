// Stand-in for GeckoLib 4's software.bernie.geckolib.animation.AnimatableManager: asks the animatable for its controllers.
package software.bernie.geckolib.animation;

import software.bernie.geckolib.animatable.GeoAnimatable;

public class AnimatableManager<T extends GeoAnimatable> {
    public AnimatableManager(GeoAnimatable animatable) {
        animatable.registerControllers(new ControllerRegistrar());
    }

    /** Receives an animatable's controllers (the mod registers none, so it keeps nothing). */
    public static final class ControllerRegistrar {}
}
