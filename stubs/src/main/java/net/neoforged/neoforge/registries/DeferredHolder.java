// Stand-in for NeoForge 21.1's net.neoforged.neoforge.registries.DeferredHolder: bound by its DeferredRegister on RegisterEvent.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceLocation id;
    T value;

    protected DeferredHolder(ResourceLocation id) { this.id = id; }

    @Override
    public T get() {
        // Throws IllegalStateException here; NeoForge's holder throws NullPointerException.
        if (value == null) throw new IllegalStateException("Trying to access unbound value: " + id);
        return value;
    }

    public ResourceLocation getId() { return id; }
}
