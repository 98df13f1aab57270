// Stand-in for Minecraft 1.21.1's net.minecraft.world.damagesource.DamageSources: only the sources create_ballistics uses.
package net.minecraft.world.damagesource;

public class DamageSources {
    public DamageSource flyIntoWall() { return new DamageSource("flyIntoWall"); }
}
