// Stand-in for Flywheel's dev.engine_room.flywheel.lib.model.baked.PartialModel: a named extra model.
package dev.engine_room.flywheel.lib.model.baked;

import net.minecraft.resources.ResourceLocation;

public final class PartialModel {
    private final ResourceLocation modelLocation;

    private PartialModel(ResourceLocation modelLocation) { this.modelLocation = modelLocation; }

    public static PartialModel of(ResourceLocation modelLocation) { return new PartialModel(modelLocation); }

    /** Flywheel returns the baked model (a BakedModel); no models are baked here, so its location stands in for it. */
    public ResourceLocation get() { return modelLocation; }
}
