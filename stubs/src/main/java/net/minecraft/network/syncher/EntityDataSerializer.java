// Stand-in for Minecraft 1.21.1's net.minecraft.network.syncher.EntityDataSerializer: the value type of a synched slot.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {}
