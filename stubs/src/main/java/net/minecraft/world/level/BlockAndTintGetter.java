// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.BlockAndTintGetter: blocks plus light (a parameter type here).
package net.minecraft.world.level;

public interface BlockAndTintGetter extends BlockGetter {
}
