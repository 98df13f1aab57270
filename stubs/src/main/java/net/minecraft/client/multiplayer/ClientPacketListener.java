// Stand-in for Minecraft 1.21.1's net.minecraft.client.multiplayer.ClientPacketListener: only the simulation distance.
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
    public int serverSimulationDistance;
}
