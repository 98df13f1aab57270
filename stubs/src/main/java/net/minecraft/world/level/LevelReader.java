// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.LevelReader: a readable level (only a parameter type here).
package net.minecraft.world.level;

public interface LevelReader extends BlockAndTintGetter {
}
