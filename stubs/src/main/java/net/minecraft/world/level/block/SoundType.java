// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.SoundType: a block's sound set (silent here).
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType METAL = new SoundType();
}
