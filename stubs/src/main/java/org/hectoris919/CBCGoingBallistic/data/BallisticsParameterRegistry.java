// Stand-in for Going Ballistic's org.hectoris919.CBCGoingBallistic.data.BallisticsParameterRegistry: the physical parameters (datapack defaults, host may change them).
package org.hectoris919.CBCGoingBallistic.data;

public final class BallisticsParameterRegistry {
    /** Powder mass (kg) and length (m) of one CBC powder charge; sea-level air density (kg/m³); sphere-like drag coefficient; Robins constant (m/s). */
    public static double cannonPowderMass = 100.0, cannonChargeLength = 1.0, airDensity = 1.225,
            projectileDragCoefficient = 0.47, robinsConstantMps = 600.0;

    private BallisticsParameterRegistry() {}

    public static double cannonPowderMass() { return cannonPowderMass; }

    public static double cannonChargeLength() { return cannonChargeLength; }

    public static double airDensity() { return airDensity; }

    public static double projectileDragCoefficient() { return projectileDragCoefficient; }

    public static double robinsConstantMps() { return robinsConstantMps; }
}
