// Stand-in for Minecraft 1.21.1's net.minecraft.client.player.Input: the movement input the host sets (as keys would).
package net.minecraft.client.player;

public class Input {
    public float leftImpulse;
    public float forwardImpulse;
    public boolean up;
    public boolean down;
    public boolean left;
    public boolean right;
    public boolean jumping;
    public boolean shiftKeyDown;
}
