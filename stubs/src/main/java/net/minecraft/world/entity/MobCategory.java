// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.MobCategory: only the members create_ballistics uses.
package net.minecraft.world.entity;

public enum MobCategory { MISC }
