/*
 * Tests which status line StageText.of picks from a Snapshot. Each row makes the expected stage's
 * condition hold together with conditions of stages listed after it, so the row passes only if the
 * earlier stage wins.
 */
package net.garrania.util;

import static org.junit.jupiter.api.Assertions.*;

import net.garrania.util.StageText.Snapshot;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import org.junit.jupiter.api.Test;

class StageTextTest {
    private static final ServerLevel LEVEL = new ServerLevel(new MinecraftServer()); // game time 0

    private static String tr(String key, Object... args) {
        return Component.translatable("gui.create_ballistics." + key, args).getString();
    }

    /**
     * The two boolean Snapshot fields not passed in are fixed at false.
     */
    private static String stage(boolean powered, boolean target, int coords, int cannons, int ready,
                                int unsolvable, int failed, long salvoEnd, String failKey) {
        return StageText.of(new Snapshot(powered, target, coords, cannons, ready, unsolvable, failed,
                false, salvoEnd, false, failKey), LEVEL).getString();
    }

    @Test
    void eachStageOutranksTheOnesAfterIt() {
        // Game time is 0, so a salvo end of 40 is 40 ticks away, shown as "2.0" (40 / 20 ticks per
        // second); it outranks even no power.
        assertEquals(tr("stage_tot", "2.0"), stage(false, false, 0, 0, 0, 1, 1, 40, null));
        assertEquals(tr("stage_nopower"), stage(false, false, 0, 0, 0, 1, 1, 0, null));
        assertEquals(tr("stage_nonet"), stage(true, false, 0, 0, 0, 1, 1, 0, null));
        assertEquals(tr("stage_notarget"), stage(true, false, 1, 0, 0, 1, 1, 0, null));
        assertEquals(tr("stage_nogun"), stage(true, true, 1, 0, 0, 1, 1, 0, null));
        assertEquals(tr("stage_fire_failed", 1), stage(true, true, 1, 2, 2, 1, 1, 0, null));
        assertEquals(tr("stage_ready"), stage(true, true, 1, 2, 2, 1, 0, 0, null));
        assertEquals(tr("stage_too_close"), stage(true, true, 1, 2, 0, 2, 0, 0, "gui.create_ballistics.stage_too_close"));
        // No recorded reason: out of range.
        assertEquals(tr("stage_nosolution"), stage(true, true, 1, 2, 0, 2, 0, 0, null));
        assertEquals(tr("stage_partial", 1, 2, 1), stage(true, true, 1, 2, 1, 1, 0, 0, null));
        // Differs from the row above only in cannons, 3 instead of 2, leaving one cannon neither
        // ready nor unsolvable.
        assertEquals(tr("stage_partial_busy", 1, 3, 1), stage(true, true, 1, 3, 1, 1, 0, 0, null));
        // With no unsolvable cannon, the computing text carries the ready and total counts, 1 of
        // 2.
        assertEquals(tr("stage_computing") + "  1 / 2", stage(true, true, 1, 2, 1, 0, 0, 0, null));
    }
}
