// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.Rarity: only the members create_ballistics uses.
package net.minecraft.world.item;

public enum Rarity { UNCOMMON }
