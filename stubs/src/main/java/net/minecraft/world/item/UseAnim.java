// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.UseAnim: only the members create_ballistics uses.
package net.minecraft.world.item;

public enum UseAnim { NONE, SPYGLASS }
