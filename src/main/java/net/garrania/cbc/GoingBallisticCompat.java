/*
 * Turns mounted-cannon state into ballistics figures: muzzle velocity in blocks per tick, a
 * quadratic flight model, propellant profiles and fallback values. muzzleVelocity rejects missing
 * inputs, then replicateCaptureBranch merges the captured propellant with any extra charge power,
 * runs the Robins velocity formula with the barrel length, and converts the result to blocks per
 * tick. propellantProfile looks up a propellant's properties, and ballistics builds the drag model
 * from dimension multipliers. All members are static and share no state, so calls can come in any
 * order.
 */
package net.garrania.cbc;

import net.garrania.ballistic.ExternalBallistics;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.hectoris919.CBCGoingBallistic.Config;
import org.hectoris919.CBCGoingBallistic.ballistics.BallisticProjectileHelper;
import org.hectoris919.CBCGoingBallistic.ballistics.BallisticsMath;
import org.hectoris919.CBCGoingBallistic.ballistics.ProjectilePhysicsMath;
import org.hectoris919.CBCGoingBallistic.data.BallisticsParameterRegistry;
import org.hectoris919.CBCGoingBallistic.data.PropellantProperties;
import org.hectoris919.CBCGoingBallistic.data.PropellantRegistry;
import org.jetbrains.annotations.Nullable;

import rbasamoyai.createbigcannons.cannon_control.contraption.AbstractMountedCannonContraption;
import rbasamoyai.createbigcannons.munitions.big_cannon.propellant.BigCannonPropellantBlock;
import rbasamoyai.createbigcannons.munitions.config.DimensionMunitionProperties;
import rbasamoyai.createbigcannons.munitions.config.DimensionMunitionPropertiesHandler;

/**
 * Bridge to the Going Ballistic API; every reference to that optional mod lives in this class.
 */
public final class GoingBallisticCompat {
    public static final String MOD_ID = "cbc_going_ballistic";

    private GoingBallisticCompat() { }

    public static double muzzleVelocity(
            AbstractMountedCannonContraption cannon,
            Entity shell,
            float capturedChargePower,
            double sourceChargePower,
            double capturedPowderMassKg,
            double capturedChargeLengthMeters,
            double capturedVelocityMultiplier
    ) {
        // A missing cannon or shell passes the source charge power through unchanged in place of a
        // computed velocity.
        if (cannon == null || shell == null) return sourceChargePower;

        return replicateCaptureBranch(
                cannon,
                shell,
                capturedChargePower,
                sourceChargePower,
                capturedPowderMassKg,
                capturedChargeLengthMeters,
                capturedVelocityMultiplier
        );
    }

    /* Resolves the powder mass and charge length of a big-cannon charge or cartridge; null when the
     * item is unknown, of another kind, or has no usable values. */
    @Nullable
    public static ActiveBallistics.PropellantProfile propellantProfile(
            HolderLookup.Provider registries, BigCannonPropellantBlock propellant,
            StructureTemplate.StructureBlockInfo info
    ) {
        try {
            ItemStack extracted = propellant.getExtractedItem(info, registries);
            // An empty or absent extracted stack means there is nothing to measure, so no profile
            // is produced.
            if (extracted == null || extracted.isEmpty()) return null;
            ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(extracted.getItem());
            // The stack-specific lookup is tried first, and the lookup by plain item id only runs
            // when it finds nothing.
            PropellantProperties props = PropellantRegistry.get(extracted, registries)
                    .or(() -> PropellantRegistry.get(itemId))
                    .orElse(null);
            if (props == null) return null;
            PropellantProperties.PropellantKind kind = props.kind();
            if (kind != PropellantProperties.PropellantKind.BIG_CANNON_CHARGE
                    && kind != PropellantProperties.PropellantKind.BIG_CANNON_CARTRIDGE) return null;
            double mass = props.resolvedPowderMassKg();
            double length = props.resolvedChargeLengthMeters();
            // Writing the test as a negated greater-than also rejects NaN, not just zero and
            // negative values.
            if (!(mass > 0.0) || !(length > 0.0)) return null;
            return new ActiveBallistics.PropellantProfile(mass, length, props.velocityMultiplier());
        } catch (LinkageError | RuntimeException ignored) {
            return null;
        }
    }

    /* Recomputes the muzzle velocity from the captured propellant; any charge power beyond what was
     * captured is counted as standard charges (two power per charge). */
    private static double replicateCaptureBranch(
            AbstractMountedCannonContraption cannon,
            Entity shell,
            float capturedChargePower,
            double sourceChargePower,
            double capturedPowderMassKg,
            double capturedChargeLengthMeters,
            double capturedVelocityMultiplier
    ) {
        // With realistic ballistics disabled in the config, the source charge power is returned as
        // is.
        if (Config.disableRealisticBallistics()) return sourceChargePower;
        double massKg = BallisticProjectileHelper.getProjectileMassKg(shell);
        BallisticProjectileHelper.BarrelProfile barrel = BallisticProjectileHelper.estimateMountedBarrelProfile(cannon);

        double captured = Math.max(capturedChargePower, 0.0);
        double total = Math.max(sourceChargePower, 0.0);
        double powderPerCharge = BallisticsParameterRegistry.cannonPowderMass();
        double lengthPerCharge = BallisticsParameterRegistry.cannonChargeLength();
        // Captured values count as resolved only when mass and length are both positive. Otherwise
        // they are derived from power at two per charge, so a captured power of 4 gives 2 charges,
        // or 2 × powderPerCharge kilograms.
        boolean resolved = capturedPowderMassKg > 0.0 && capturedChargeLengthMeters > 0.0;
        double capturedPowderMass = resolved ? capturedPowderMassKg : (captured / 2.0) * powderPerCharge;
        double capturedChargeLength = resolved ? capturedChargeLengthMeters : (captured / 2.0) * lengthPerCharge;
        // The captured velocity multiplier is only used alongside resolved values, and a
        // non-positive one falls back to 1.
        double velocityMultiplier = resolved && capturedVelocityMultiplier > 0.0 ? capturedVelocityMultiplier : 1.0;

        // For captured 4 and total 6, the extra 2 power adds one standard charge of powder and
        // length at scale 1. For captured 4 and total 2, nothing is added and scale is 0.5, which
        // halves the powder but not the charge length. A captured power of 0 never reaches the
        // division, because total cannot be below it.
        double uncapturedEquivalent = Math.max(total - captured, 0.0) / 2.0;
        double scale = total < captured ? total / captured : 1.0;
        double powderMassKg = capturedPowderMass * Math.max(scale, 0.0) + uncapturedEquivalent * powderPerCharge;
        double chargeLengthMeters = capturedChargeLength + uncapturedEquivalent * lengthPerCharge;
        // The Robins velocity is multiplied by the barrel profile's own multiplier, on top of the
        // propellant multiplier passed inside.
        double velocityMps = BallisticsMath.getRobinsVelocityMps(
                massKg,
                powderMassKg,
                chargeLengthMeters,
                barrel.lengthMeters(),
                velocityMultiplier
        ) * barrel.velocityMultiplier();

        float blocksPerTick = BallisticsMath.mpsToBPTFloat(velocityMps);
        // A non-positive or NaN speed falls back to the source charge power.
        return blocksPerTick > 0.0f ? blocksPerTick : sourceChargePower;
    }

    /**
     * The dimension's drag multiplier is folded into the air density that enters the quadratic drag
     * coefficient; its gravity multiplier scales gravity directly.
     */
    public static ExternalBallistics ballistics(Level level, Entity shell) {
        double gravityMultiplier = 1.0;
        double dragMultiplier = 1.0;
        // Without a level, both dimension multipliers stay at 1.
        if (level != null) {
            DimensionMunitionProperties dimension = DimensionMunitionPropertiesHandler.getProperties(level);
            gravityMultiplier = dimension.gravityMultiplier();
            dragMultiplier = dimension.dragMultiplier();
        }
        double gravity = -ProjectilePhysicsMath.earthGravityBlocksPerTickSquared() * gravityMultiplier;

        // A null shell uses the default cannon-shell mass and radius instead of values read from
        // the entity.
        double massKg = shell == null ? ProjectilePhysicsMath.cannonShellMassKg()
                : BallisticProjectileHelper.getProjectileMassKg(shell);
        double radiusMeters = shell == null ? ProjectilePhysicsMath.cannonShellRadiusMeters()
                : ProjectilePhysicsMath.referenceRadiusMeters(shell);
        // The dimension's drag multiplier scales the air density, so for example a multiplier of 2
        // doubles the density used in the drag coefficient.
        double airDensity = BallisticsParameterRegistry.airDensity() * dragMultiplier;
        double k = ProjectilePhysicsMath.quadraticDragCoefficient(
                massKg, radiusMeters, BallisticsParameterRegistry.projectileDragCoefficient(), airDensity);
        // If gravity or k is not strictly positive, including NaN, the preset shell model is
        // returned instead of a new one.
        if (!(gravity > 0) || !(k > 0)) return ExternalBallistics.Quadratic.GB_AP_SHELL;
        return new ExternalBallistics.Quadratic(gravity, k);
    }

    public static double robinsConstantMps() {
        return BallisticsParameterRegistry.robinsConstantMps();
    }

    public static boolean wouldCannonSquib(
            Entity shell, float chargePower, int barrelTravelled
    ) {
        // A null shell is always reported as not squibbing.
        return shell != null && BallisticProjectileHelper.wouldCannonSquib(shell, chargePower, barrelTravelled);
    }

    public static double fallbackChargeLengthMeters(double chargePower) {
        // Power is read as charges at two each, so a power of 6 gives 3 × the standard charge
        // length; negative power gives 0.
        return (Math.max(chargePower, 0.0) / 2.0) * BallisticsParameterRegistry.cannonChargeLength();
    }

    public static ActiveBallistics.PropellantProfile fallbackProfile(
            boolean cartridge, float chargePower
    ) {
        // A cartridge gets one standard charge length whenever it has any power, while loose
        // charges stack. A power of 4 gives 2 charges of powder either way, but a length of L for
        // a cartridge and 2L for charges. The multiplier is fixed at 1.
        double equivalents = Math.max(chargePower, 0.0) / 2.0;
        double powder = equivalents * BallisticsParameterRegistry.cannonPowderMass();
        double length = cartridge
                ? (equivalents > 0.0 ? BallisticsParameterRegistry.cannonChargeLength() : 0.0)
                : equivalents * BallisticsParameterRegistry.cannonChargeLength();
        return new ActiveBallistics.PropellantProfile(powder, length, 1.0);
    }

    public static double barrelLengthMeters(
            AbstractMountedCannonContraption cannon
    ) {
        // The length comes from the same estimated barrel profile that the velocity calculation
        // uses.
        return BallisticProjectileHelper.estimateMountedBarrelProfile(cannon).lengthMeters();
    }

    public static double mpsToBlocksPerTick(double mps) {
        return BallisticsMath.mpsToBPT(mps);
    }
}
