package net.garrania.client;

import net.garrania.client.model.DroneModel;
import net.garrania.entity.DroneEntity;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Draws the drone with its GeckoLib model; the rotors spin in {@link DroneModel}.
 */
public class DroneRenderer extends GeoEntityRenderer<DroneEntity> {

    public DroneRenderer(EntityRendererProvider.Context context) {
        super(context, new DroneModel());
    }
}
