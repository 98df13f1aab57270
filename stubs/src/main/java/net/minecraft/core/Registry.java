// Stand-in for Minecraft 1.21.1's net.minecraft.core.Registry: id <-> value lookups.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;
import java.util.Set;

public interface Registry<T> {
    ResourceKey<? extends Registry<T>> key();
    /** Host / DeferredRegister: adds an entry (an id may be registered once). */
    <V extends T> V register(ResourceLocation id, V value);
    @Nullable T get(@Nullable ResourceLocation id);
    @Nullable ResourceLocation getKey(T value);
    Set<ResourceLocation> keySet();

    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        return registry.register(id, value);
    }
}
