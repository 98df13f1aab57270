// Stand-in for Going Ballistic's org.hectoris919.CBCGoingBallistic.ballistics.BallisticsMath: Robins interior ballistics, unit conversion.
package org.hectoris919.CBCGoingBallistic.ballistics;

import org.hectoris919.CBCGoingBallistic.data.BallisticsParameterRegistry;

public final class BallisticsMath {
    /** 20 ticks per second, 1 block = 1 m. */
    public static final double TICKS_PER_SECOND = 20.0;

    private BallisticsMath() {}

    /** Isothermal gas expansion over the bore: v = C * sqrt(powder / shell * ln(barrel / charge)) * multiplier; 0 when the bore is no longer than the charge. */
    public static double getRobinsVelocityMps(double projectileMassKg, double powderMassKg, double chargeLengthMeters,
                                              double barrelLengthMeters, double velocityMultiplier) {
        if (!(projectileMassKg > 0) || !(powderMassKg > 0) || !(chargeLengthMeters > 0)
                || !(barrelLengthMeters > chargeLengthMeters)) return 0.0;
        return BallisticsParameterRegistry.robinsConstantMps()
                * Math.sqrt(powderMassKg / projectileMassKg * Math.log(barrelLengthMeters / chargeLengthMeters))
                * velocityMultiplier;
    }

    public static double mpsToBPT(double mps) {
        return mps / TICKS_PER_SECOND;
    }

    public static float mpsToBPTFloat(double mps) {
        return (float) mpsToBPT(mps);
    }
}
