// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.Items: only AIR, the item of an empty stack (and of air).
package net.minecraft.world.item;

import net.minecraft.world.level.block.Blocks;

public class Items {
    public static final Item AIR = new BlockItem(Blocks.AIR, new Item.Properties());
}
