package net.garrania.cbc;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.garrania.ballistic.ExternalBallistics;
import net.garrania.ballistic.TrajectorySimulator;
import net.garrania.ballistic.TrajectorySimulator.PathPoint;
import net.garrania.example.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class TerrainCheckTest {
    // 20° shot along +Z from a pivot at (0.5, 65.5, 0.5): muzzle near z 4.3, lands on the floor near z 53
    static final List<PathPoint> PATH = TrajectorySimulator.samplePath(20, 2, 4, 65.5, 64,
            ExternalBallistics.Linear.CBC_DEFAULT, TerrainCheck.STEP_BLOCKS);
    /**
     * The last sampled point is where the shell meets the floor, so this is the full landing
     * distance.
     */
    static final double LANDING = PATH.get(PATH.size() - 1).horizontal();

    final Host host = new Host(64);

    TerrainCheck.Result check(double targetRange) {
        // The pivot is the one PATH was sampled from, so world z is 0.5 plus the path distance.
        return TerrainCheck.check(host.level, 0.5, 65.5, 0.5, 0, targetRange, PATH);
    }

    void wall(int z, boolean stone) {
        // This is a column at x 0 from the floor up to y 95. Stone makes a wall, and air clears it
        // again.
        for (int y = 64; y < 96; y++) host.level.setBlock(new BlockPos(0, y, z), (stone ? Blocks.STONE : Blocks.AIR).defaultBlockState(), 3);
    }

    @Test
    void clearPathAndUnloadedChunkOnTheWay() {
        assertEquals(TerrainCheck.Kind.CLEAR, check(LANDING).kind());
        host.level.setChunkLoaded(0, 1, false); // z 16..31
        TerrainCheck.Result r = check(LANDING);
        assertTrue(r.unknown(), r.toString());
        assertFalse(r.blocked());
        assertTrue(r.distance() + 0.5 >= 16 && r.distance() + 0.5 < 32, r.toString()); // world z = 0.5 + distance
    }

    @Test
    void wallOnTheWayBlocksOnlyBeforeTheTarget() {
        wall(30, true);
        TerrainCheck.Result r = check(LANDING);
        assertTrue(r.blocked(), r.toString());
        assertFalse(r.atMuzzle());
        // The wall at z 30 spans distances 29.5 to 30.5 from the pivot. The window leaves room for
        // the scan step.
        assertTrue(r.distance() >= 29 && r.distance() < 35, r.toString());
        // a target short of the wall: the scan stops before it even though the shell flies on
        assertEquals(TerrainCheck.Kind.CLEAR, check(28).kind());
    }

    @Test
    void blockInFrontOfTheMuzzleIsBlockedAtMuzzle() {
        // three blocks out of the muzzle along the bore (20° up, +Z)
        PathPoint m = PATH.get(0);
        host.level.setBlock(BlockPos.containing(0.5, m.height() + 3 * Math.sin(Math.toRadians(20)),
                0.5 + m.horizontal() + 3 * Math.cos(Math.toRadians(20))), Blocks.STONE.defaultBlockState(), 3);
        TerrainCheck.Result r = check(LANDING);
        assertTrue(r.blocked() && r.atMuzzle(), r.toString());
        // The stone sits three blocks along the bore, so the reported point past the muzzle falls
        // between LEAD_IN and about 3.5.
        assertTrue(r.beyondMuzzle() >= TerrainCheck.LEAD_IN && r.beyondMuzzle() <= 3.5, r.toString());
    }
}
