/*
 * Supplies the GeckoLib drone model with fixed geometry, texture and animation resources and spins
 * the four rotor bones. All drones share one spin angle taken from the wall clock rather than from
 * entity state.
 */
package net.garrania.client.model;

import net.garrania.GarraNia;
import net.garrania.entity.DroneEntity;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;

public class DroneModel extends GeoModel<DroneEntity> {
    private static final ResourceLocation MODEL =
            GarraNia.id("geo/drone.geo.json");
    private static final ResourceLocation TEXTURE =
            GarraNia.id("textures/entity/drone.png");
    private static final ResourceLocation ANIMATION =
            GarraNia.id("animations/drone.animation.json");
    private static final String[] ROTORS = {"wingFL", "wingFR", "wingBR", "wingBL"};

    @Override
    public ResourceLocation getModelResource(DroneEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(DroneEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(DroneEntity animatable) {
        return ANIMATION;
    }

    @Override
    public void setCustomAnimations(DroneEntity animatable, long instanceId, AnimationState<DroneEntity> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);
        // Y rotation grows by 1/12 per millisecond, about 83 per second, and wraps every
        // 36,000,000 ms; bones absent from the model are skipped, and the value replaces whatever
        // Y rotation super left on them.
        float spin = System.currentTimeMillis() % 36_000_000L / 12f;
        for (String name : ROTORS) {
            GeoBone bone = getAnimationProcessor().getBone(name);
            if (bone != null) {
                bone.setRotY(spin);
            }
        }
    }
}
