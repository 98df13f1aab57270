package net.garrania.cbc;

import net.garrania.ballistic.ExternalBallistics;
import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.Nullable;

import rbasamoyai.createbigcannons.munitions.big_cannon.AbstractBigCannonProjectile;

/**
 * The measured state of a mounted cannon: its geometry, pitch limits, charge, shell, propellant and
 * the resulting muzzle velocity and ballistics.
 */
public record ProbedCannon(
        BlockPos mountPos,
        double originX, double originY, double originZ,
        double barrelLength,
        double pivotOffsetY,
        float minPitch, float maxPitch,
        float chargePower, int chargeCount,
        int barrelBlocks, int chamberBlocks,
        /* Null where the cannon has none. */
        @Nullable String materialName, int materialMaxStress, int breechStrength, @Nullable String breechName,
        float minVelocityPerBarrel, double finalSpread, int spreadFreeBarrelBlocks, int maxCharges,
        double muzzleVelocity,
        @Nullable String shellItemId,
        float shellExplosionPower,
        @Nullable String propellantItemId, int propellantPower, int propellantMaxPower,
        double chargeLengthMeters, double barrelMeters, boolean squib, boolean geometryExact,
        ExternalBallistics ballistics,
        @Nullable AbstractBigCannonProjectile shell) {

    /** True when the cannon holds both a charge and a shell. */
    public boolean loaded() {
        return chargePower > 0 && shell != null;
    }

    @Nullable
    public String materialName() { return materialName; }

    @Nullable
    public String breechName() { return breechName; }

    @Nullable
    public String shellItemId() { return shellItemId; }

    @Nullable
    public String propellantItemId() { return propellantItemId; }

    @Nullable
    public AbstractBigCannonProjectile shell() { return shell; }
}
