/*
 * Checks the ballistic solver against the trajectory simulator. Solutions for a level target must
 * land within the accepted miss in flat-then-high order, and nothing is returned beyond maximum
 * range. solveNear must follow a moved target while keeping the seed's arc and charge count.
 */
package net.garrania.ballistic;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

class BallisticSolverTest {
    static final ExternalBallistics B = ExternalBallistics.Linear.CBC_DEFAULT;
    static final CannonSpec SPEC = new CannonSpec(2, 5, -30, 60, 1, 4, B);

    /**
     * Flies a solution's pitch at the muzzle velocity for its charge count and returns the
     * horizontal distance where the shell reaches targetY.
     */
    static double landing(FiringSolution s, double targetY) {
        return TrajectorySimulator.simulate(s.pitch(), SPEC.velocityFor(s.charges()), 5, 64, targetY, B).horizontalRange();
    }

    @Test
    void flatGroundTargetGetsTwoArcsThatLandOnItAndNoneBeyondRange() {
        // The target is 300 blocks due +Z at the firing height, so yaw should be 0.
        List<FiringSolution> sols = BallisticSolver.solve(SPEC, 0, 64, 0, 0, 64, 300);
        assertEquals(List.of(FiringSolution.Arc.FLAT, FiringSolution.Arc.HIGH), sols.stream().map(FiringSolution::arc).toList());
        for (FiringSolution s : sols) {
            assertEquals(300, landing(s, 64), BallisticSolver.ACCEPT_MISS_BLOCKS, s.toString());
            assertEquals(0, s.yaw(), 1e-9);
        }
        double max = BallisticSolver.maxRange(SPEC).range();
        // 20 blocks past the computed maximum range, no solution may be returned.
        assertTrue(BallisticSolver.solve(SPEC, 0, 64, 0, 0, 64, max + 20).isEmpty());
    }

    @Test
    void solveNearFollowsMovedTargetOnTheSeedArc() {
        List<FiringSolution> seeds = BallisticSolver.solve(SPEC, 0, 64, 0, 0, 64, 300);
        double rangePitch = BallisticSolver.maxRange(SPEC).pitchDeg();
        for (FiringSolution seed : seeds) {
            // The target moves from (0, 64, 300) to (40, 66, 320), a small shift that solveNear
            // follows from each seed.
            FiringSolution near = BallisticSolver.solveNear(SPEC, seed, 0, 64, 0, 40, 66, 320);
            assertNotNull(near, seed.toString());
            assertEquals(seed.arc(), near.arc());
            assertEquals(seed.charges(), near.charges());
            assertEquals(BallisticSolver.yawDegrees(0, 0, 40, 320), near.yaw(), 1e-9);
            // The landing range must match the new horizontal distance, hypot(40, 320) ≈ 322.5
            // blocks.
            assertEquals(Math.hypot(40, 320), landing(near, 66), BallisticSolver.ACCEPT_MISS_BLOCKS);
            // the flat seed stays below the max-range elevation, the high one above it
            assertEquals(seed.arc() == FiringSolution.Arc.HIGH, near.pitch() > rangePitch, near.toString());
        }
        // The flat seed is first because the earlier test fixes the order as FLAT then HIGH.
        FiringSolution flat = seeds.get(0);
        // beyond the seed charge's reach, and above anything the shell can climb to
        assertNull(BallisticSolver.solveNear(SPEC, flat, 0, 64, 0, 0, 64, 2000));
        assertNull(BallisticSolver.solveNear(SPEC, flat, 0, 64, 0, 0, 1000, 300));
    }
}
