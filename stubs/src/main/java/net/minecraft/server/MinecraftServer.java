// Stand-in for Minecraft 1.21.1's net.minecraft.server.MinecraftServer: the integrated server (host: new MinecraftServer()).
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    /** The server's levels, added by new ServerLevel(server); the first is the overworld. */
    public final List<ServerLevel> levels = new ArrayList<>();
    private final PlayerList playerList = new PlayerList();

    public PlayerList getPlayerList() { return playerList; }
    public ServerLevel overworld() { return levels.get(0); }
}
