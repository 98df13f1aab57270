// Stand-in for Catnip's net.createmod.catnip.render.SuperByteBufferCache: keeps the registered compartments.
package net.createmod.catnip.render;

import java.util.HashSet;
import java.util.Set;

public class SuperByteBufferCache {
    private static final SuperByteBufferCache INSTANCE = new SuperByteBufferCache();
    private final Set<Compartment<?>> compartments = new HashSet<>();

    public static SuperByteBufferCache getInstance() { return INSTANCE; }

    /**
     * Only records it; Catnip also creates its buffer cache.
     */
    public void registerCompartment(Compartment<?> compartment) { compartments.add(compartment); }

    public static class Compartment<T> {}
}
