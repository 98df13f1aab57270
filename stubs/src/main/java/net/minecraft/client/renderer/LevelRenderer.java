// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.LevelRenderer: no light engine, full bright.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;

public class LevelRenderer {
    public static int getLightColor(BlockAndTintGetter level, BlockPos pos) { return 0xF000F0; }
}
