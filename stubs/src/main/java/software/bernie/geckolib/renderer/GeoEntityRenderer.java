// Stand-in for GeckoLib 4's software.bernie.geckolib.renderer.GeoEntityRenderer: draws nothing, runs the model's animation step.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class GeoEntityRenderer<T extends Entity & GeoAnimatable> extends EntityRenderer<T> {
    protected final GeoModel<T> model;

    public GeoEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
        super(context);
        this.model = model;
    }

    @Override
    public ResourceLocation getTextureLocation(T animatable) {
        return model.getTextureResource(animatable);
    }

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        long instanceId = entity.getId();
        entity.getAnimatableInstanceCache().getManagerForId(instanceId);
        // Only the animation step runs, with limb swing fixed at 0 and not moving, whereas
        // GeckoLib takes these from the entity and also draws the model.
        model.handleAnimations(entity, instanceId, new AnimationState<>(entity, 0, 0, partialTick, false));
    }
}
