// Stand-in for NeoForge 21.1's net.neoforged.neoforge.common.world.chunk.TicketController: per-owner tickets, chunk kept via ServerLevel.setChunkForced.
package net.neoforged.neoforge.common.world.chunk;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;

public class TicketController {
    private record Ticket(ServerLevel level, UUID owner, int x, int z) {}

    private final ResourceLocation id;
    private final Set<Ticket> tickets = new HashSet<>();
    boolean registered;

    public TicketController(ResourceLocation id) { this.id = id; }

    /** Adds or removes the owner's ticket; true when that changed the tickets. */
    public boolean forceChunk(ServerLevel level, UUID owner, int chunkX, int chunkZ, boolean add, boolean ticking) {
        if (!registered) throw new IllegalStateException("Ticket controller " + id + " is not registered");
        Ticket t = new Ticket(level, owner, chunkX, chunkZ);
        if (!(add ? tickets.add(t) : tickets.remove(t))) return false;
        long holders = tickets.stream().filter(o -> o.level() == level && o.x() == chunkX && o.z() == chunkZ).count();
        // The ticking flag plays no part here: every ticket forces its chunk through
        // setChunkForced, whereas NeoForge's controller picks a ticking or non-ticking ticket from
        // it.
        if (holders == (add ? 1 : 0)) level.setChunkForced(chunkX, chunkZ, add);
        return true;
    }
}
