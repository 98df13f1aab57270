// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.material.MapColor: a block's map colour (cosmetic here).
package net.minecraft.world.level.material;

public class MapColor {
    public static final MapColor METAL = new MapColor();
}
