// Stand-in for Minecraft 1.21.1's net.minecraft.core.RegistryAccess: the lookup handed to levels and buffers.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {};
}
