// Stand-in for GeckoLib 4's software.bernie.geckolib.animation.AnimationProcessor: the bones of the active model by name.
package software.bernie.geckolib.animation;

import java.util.LinkedHashMap;
import java.util.Map;
import org.jetbrains.annotations.Nullable;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.GeoBone;

public class AnimationProcessor<T extends GeoAnimatable> {
    private final Map<String, GeoBone> bones = new LinkedHashMap<>();

    /** Makes these bones the active model's (replacing the previous model's). */
    public void setActiveModel(Iterable<GeoBone> modelBones) {
        bones.clear();
        for (GeoBone bone : modelBones) bones.put(bone.getName(), bone);
    }

    @Nullable
    public GeoBone getBone(String boneName) {
        return bones.get(boneName);
    }
}
