// Stand-in for Minecraft 1.21.1's net.minecraft.client.multiplayer.ClientLevel: the client copy of a server level
// (host: new ClientLevel(serverLevel)); the server level keeps it in step.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ServerLevel server) { super(server); }

    /** Ticks block entities and entities; players are ticked by Minecraft.tick(). */
    public void tick() { tickWorld(); }

    /** Adds a client-only entity such as the local player. */
    public void addEntity(Entity entity) { addFreshEntity(entity); }
}
