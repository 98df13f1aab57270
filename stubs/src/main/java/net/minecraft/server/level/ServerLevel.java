// Stand-in for Minecraft 1.21.1's net.minecraft.server.level.ServerLevel: the server's world (host: new ServerLevel(server)
// is an empty flat world of air; tick() advances it and refreshes its client copy).
package net.minecraft.server.level;

import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server) {
        super(null);
        this.server = server;
        server.levels.add(this);
    }

    public MinecraftServer getServer() { return server; }

    /** Host: one game tick (time + 1, block entities, entities, client copy). */
    public void tick() {
        gameTime++;
        tickWorld();
    }

    @Nullable
    public Entity getEntity(UUID id) { return getEntities().get(id); }

    /** Keeps a chunk loaded even if the host unloaded it; true when that changed. */
    public boolean setChunkForced(int chunkX, int chunkZ, boolean add) {
        ChunkPos chunk = new ChunkPos(chunkX, chunkZ);
        return add ? forced.add(chunk) : forced.remove(chunk);
    }
}
