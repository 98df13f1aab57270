// Stand-in for Going Ballistic's org.hectoris919.CBCGoingBallistic.data.PropellantProperties: one propellant item's physical data.
package org.hectoris919.CBCGoingBallistic.data;

/** powderMassKg / chargeLengthMeters of 0 mean "one standard charge" from {@link BallisticsParameterRegistry}. */
public record PropellantProperties(PropellantKind kind, double powderMassKg, double chargeLengthMeters, double velocityMultiplier) {
    public enum PropellantKind { BIG_CANNON_CHARGE, BIG_CANNON_CARTRIDGE }

    public double resolvedPowderMassKg() {
        return powderMassKg > 0 ? powderMassKg : BallisticsParameterRegistry.cannonPowderMass();
    }

    public double resolvedChargeLengthMeters() {
        return chargeLengthMeters > 0 ? chargeLengthMeters : BallisticsParameterRegistry.cannonChargeLength();
    }
}
