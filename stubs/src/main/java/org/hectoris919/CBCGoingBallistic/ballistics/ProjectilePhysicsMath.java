// Stand-in for Going Ballistic's org.hectoris919.CBCGoingBallistic.ballistics.ProjectilePhysicsMath: gravity and quadratic drag.
package org.hectoris919.CBCGoingBallistic.ballistics;

import net.minecraft.world.entity.Entity;

public final class ProjectilePhysicsMath {
    private ProjectilePhysicsMath() {}

    /** Earth gravity in blocks/tick² as a downward (negative) acceleration. */
    public static double earthGravityBlocksPerTickSquared() {
        return -9.80665 / (BallisticsMath.TICKS_PER_SECOND * BallisticsMath.TICKS_PER_SECOND);
    }

    /** Mass of a standard big-cannon shell. */
    public static double cannonShellMassKg() {
        return BallisticProjectileHelper.AP_SHELL.massKg();
    }

    /** Radius of a standard big-cannon shell. */
    public static double cannonShellRadiusMeters() {
        return BallisticProjectileHelper.AP_SHELL.radiusMeters();
    }

    public static double referenceRadiusMeters(Entity projectile) {
        return BallisticProjectileHelper.shellOf(projectile).radiusMeters();
    }

    /** k in a = -k|v|v (per metre = per block, also per tick): rho * Cd * pi r² / (2 m). */
    public static double quadraticDragCoefficient(double massKg, double radiusMeters, double dragCoefficient, double airDensity) {
        return massKg > 0 ? 0.5 * airDensity * dragCoefficient * Math.PI * radiusMeters * radiusMeters / massKg : 0.0;
    }
}
