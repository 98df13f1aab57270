package net.garrania.cbc;

import java.util.UUID;

import net.garrania.GarraNia;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent;
import net.neoforged.neoforge.common.world.chunk.TicketController;

import org.jetbrains.annotations.Nullable;

/**
 * Keeps the chunk a shell is in force-loaded, moving the ticket along as the shell crosses chunks
 * and dropping it on release.
 */
public final class ShellChunkKeeper {
    @Nullable
    private static TicketController controller;

    /* The shell whose UUID the tickets are charged to. */
    @Nullable
    private UUID owner;

    /* The chunk currently force-loaded, if any. */
    @Nullable
    private ChunkPos forced;

    public void keep(ServerLevel level, Entity shell) {
        /* Without a registered controller no chunk is kept. */
        if (controller == null) return;

        if (owner == null) {
            owner = shell.getUUID();
        }
        ChunkPos now = new ChunkPos(shell.blockPosition());
        if (now.equals(forced)) return;
        if (forced != null) {
            controller.forceChunk(level, owner, forced.x, forced.z, false, true);
            forced = null;
        }
        if (controller.forceChunk(level, owner, now.x, now.z, true, true)) {
            forced = now;
        }
    }

    public void release(ServerLevel level) {
        if (controller != null && owner != null && forced != null) {
            controller.forceChunk(level, owner, forced.x, forced.z, false, true);
        }
        forced = null;
    }

    public static void registerController(RegisterTicketControllersEvent event) {
        TicketController created = new TicketController(GarraNia.id("shell_tracking"));
        event.register(created);
        controller = created;
    }
}
