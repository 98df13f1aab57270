// Stand-in for Minecraft 1.21.1's net.minecraft.world.inventory.AbstractContainerMenu: the client shares the server's
// Inventory here, so a broadcast has nothing to send.
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {
    /**
     * Sends nothing; Minecraft syncs all slots.
     */
    public void broadcastFullState() {}
}
