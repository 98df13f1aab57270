/*
 * Checks that ShotCalibration adjusts its range scale k from real landed shells and ignores shots
 * it should not learn from. Each shot spawns a high-explosive shell at PIVOT with the same 20°
 * launch that FLIGHT predicts and registers it through recordShot with a target, a ship velocity
 * and a solved air time. It then ticks the level and the calibration together until the shell
 * rests. The tests compare k with K0 after one correcting shot, after guarded shots, and after
 * save/load.
 */
package net.garrania.cbc;

import static org.junit.jupiter.api.Assertions.*;

import net.garrania.ballistic.ExternalBallistics;
import net.garrania.ballistic.TrajectorySimulator;
import net.garrania.example.Host;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import rbasamoyai.createbigcannons.index.CBCBlocks;

class ShotCalibrationTest {
    // a shell launched at 20° and 2 blocks/tick along +X from 2 blocks above the floor
    static final Vec3 PIVOT = new Vec3(0.5, 66, 0.5);
    /**
     * FLIGHT is the predicted flight for this launch: its air time sets how long shot() ticks, and
     * its horizontal range places every target.
     */
    static final TrajectorySimulator.Flight FLIGHT = TrajectorySimulator.simulate(20, 2, 0, 66, 64,
            ExternalBallistics.Linear.CBC_DEFAULT);
    static final double K0 = new ShotCalibration().k();

    final Host host = new Host(64);
    final ShotCalibration cal = new ShotCalibration();

    /** Fires one real shell from a platform moving at shipVel aimed at target, ticks until it has lain still on the floor. */
    Entity shot(double targetX, Vec3 shipVel, double solvedAirTime) {
        Entity shell = CBCBlocks.HE_SHELL_ENTITY.create(host.level);
        shell.setPos(PIVOT);
        double a = Math.toRadians(20);
        shell.setDeltaMovement(2 * Math.cos(a), 2 * Math.sin(a), 0);
        host.level.addFreshEntity(shell);
        cal.recordShot(host.level, PIVOT, new Vec3(targetX, 64, 0.5), shipVel, solvedAirTime, shell);
        // Ten ticks past the predicted air time let the shell land and lie still, and the
        // calibration ticks after the level so it sees each new position.
        for (int t = 0; t < FLIGHT.airTime() + 10; t++) {
            host.level.tick();
            cal.tick(host.level);
        }
        assertEquals(64, shell.getY(), 1e-6, "shell on the floor");
        return shell;
    }

    @Test
    void movingPlatformShotMovesKTowardTheMiss() {
        double target = PIVOT.x + FLIGHT.horizontalRange() - 3; // the shell flies ~3 blocks past it, along the ship's motion
        Entity shell = shot(target, new Vec3(0.6, 0.3, 0), FLIGHT.airTime());
        // Residual is the miss as a fraction of the target distance: landing about 3 blocks past,
        // it comes to roughly 3 / (range - 3).
        double residual = (shell.getX() - target) / (target - PIVOT.x);
        assertTrue(residual > 0.02, "residual " + residual);
        // One accepted shot moves k from K0 by a quarter of the residual.
        assertEquals(K0 + 0.25 * residual, cal.k(), 1e-9);

        CompoundTag tag = new CompoundTag();
        cal.save(tag);
        ShotCalibration loaded = new ShotCalibration();
        loaded.load(tag);
        assertEquals(cal.k(), loaded.k());
    }

    @Test
    void guardedShotsLeaveKAlone() {
        double target = PIVOT.x + FLIGHT.horizontalRange() - 3;
        shot(target, new Vec3(0.02, 0.8, 0.02), FLIGHT.airTime()); // platform rising, barely moving sideways
        assertEquals(K0, cal.k());
        // The solved time passed is airTime / 1.6, so the real flight lasts 1.6 times as long.
        shot(target, new Vec3(0.6, 0, 0), FLIGHT.airTime() / 1.6); // air time 60% over the solved one
        assertEquals(K0, cal.k());
        // Aiming at range / 1.2 and landing at range gives (range - range/1.2) / (range/1.2) =
        // 0.2, which calibration must not take.
        shot(PIVOT.x + FLIGHT.horizontalRange() / 1.2, new Vec3(0.6, 0, 0), FLIGHT.airTime()); // residual ~0.2
        assertEquals(K0, cal.k());
    }

    @Test
    void loadRejectsSavedKNotFiniteOrOutOfRange() {
        // NaN, infinity, 0.16 and -0.2 each fall back to K0, while -0.15 below is kept, so the
        // accepted range includes -0.15.
        for (double bad : new double[] {Double.NaN, Double.POSITIVE_INFINITY, 0.16, -0.2}) {
            CompoundTag tag = new CompoundTag();
            tag.putDouble("RangeScaleK", bad);
            ShotCalibration c = new ShotCalibration();
            c.load(tag);
            assertEquals(K0, c.k(), "saved " + bad);
        }
        CompoundTag ok = new CompoundTag();
        ok.putDouble("RangeScaleK", -0.15);
        cal.load(ok);
        assertEquals(-0.15, cal.k());
    }
}
