// Stand-in for GeckoLib 4's software.bernie.geckolib.model.GeoModel: loads the bones of the geo.json it names; renders nothing.
package software.bernie.geckolib.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationProcessor;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.GeoBone;

public abstract class GeoModel<T extends GeoAnimatable> {
    private final AnimationProcessor<T> processor = new AnimationProcessor<>();
    private ResourceLocation activeModel;

    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
    }

    public AnimationProcessor<T> getAnimationProcessor() {
        return processor;
    }

    /** The animation step of a frame: makes the animatable's model active, then runs the custom animations. */
    public void handleAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
        // This stub only swaps in bones read straight from the classpath file when the model
        // changes, then runs setCustomAnimations, whereas GeckoLib's also ticks the animation
        // controllers and applies their keyframes to the bones.
        ResourceLocation model = getModelResource(animatable);
        if (!model.equals(activeModel)) {
            processor.setActiveModel(loadBones(model));
            activeModel = model;
        }
        setCustomAnimations(animatable, instanceId, animationState);
    }

    private static List<GeoBone> loadBones(ResourceLocation model) {
        String path = "assets/" + model.getNamespace() + "/" + model.getPath();
        try (InputStream in = GeoModel.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) throw new IllegalStateException("Missing geo model " + path);
            JsonObject geometry = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
            List<GeoBone> bones = new ArrayList<>();
            for (JsonElement bone : geometry.getAsJsonArray("bones")) {
                // Each bone keeps only its name, and the file's nesting, pivots and cubes are
                // dropped, unlike GeckoLib's baked bones.
                bones.add(new GeoBone(bone.getAsJsonObject().get("name").getAsString()));
            }
            return bones;
        } catch (java.io.IOException e) {
            throw new IllegalStateException("Unreadable geo model " + path, e);
        }
    }
}
