// Stand-in for Minecraft 1.21.1's net.minecraft.world.damagesource.DamageSource: identified by its message id.
package net.minecraft.world.damagesource;

public class DamageSource {
    private final String msgId;

    public DamageSource(String msgId) { this.msgId = msgId; }
}
