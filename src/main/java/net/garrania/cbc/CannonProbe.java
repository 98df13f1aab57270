package net.garrania.cbc;

import net.garrania.ballistic.ExternalBallistics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import rbasamoyai.createbigcannons.cannon_control.cannon_mount.CannonMountBlockEntity;
import rbasamoyai.createbigcannons.cannon_control.contraption.AbstractMountedCannonContraption;
import rbasamoyai.createbigcannons.cannon_control.contraption.MountedBigCannonContraption;
import rbasamoyai.createbigcannons.cannon_control.contraption.PitchOrientedContraptionEntity;
import rbasamoyai.createbigcannons.cannons.big_cannons.BigCannonBlock;
import rbasamoyai.createbigcannons.cannons.big_cannons.IBigCannonBlockEntity;
import rbasamoyai.createbigcannons.cannons.big_cannons.breeches.BigCannonBreechStrengthHandler;
import rbasamoyai.createbigcannons.cannons.big_cannons.material.BigCannonMaterialProperties;
import rbasamoyai.createbigcannons.index.CBCMunitionPropertiesHandlers;
import rbasamoyai.createbigcannons.munitions.big_cannon.AbstractBigCannonProjectile;
import rbasamoyai.createbigcannons.munitions.big_cannon.FuzedBigCannonProjectile;
import rbasamoyai.createbigcannons.munitions.big_cannon.ProjectileBlock;
import rbasamoyai.createbigcannons.munitions.big_cannon.config.BigCannonCommonShellProperties;
import rbasamoyai.createbigcannons.munitions.big_cannon.config.InertBigCannonProjectileProperties;
import rbasamoyai.createbigcannons.munitions.big_cannon.propellant.BigCannonPropellantBlock;
import rbasamoyai.createbigcannons.munitions.big_cannon.propellant.BigCartridgeBlock;

/**
 * Reads a mount's assembled cannon: loaded charges and shell, barrel
 * material, breech, and the muzzle geometry relative to the mount pivot.
 */
public final class CannonProbe {

	/** Safety cap on the breech-to-muzzle scan. */
	public static final int MAX_SCAN = 512;

	private CannonProbe() {}

	/**
	 * The cannon's pivot point: the mount block center raised by the
	 * measured {@link ProbedCannon#pivotOffsetY()}.
	 */
	public static Vec3 plotPivot(ProbedCannon probed) {
		return Vec3.atCenterOf(probed.mountPos()).add(0.0, probed.pivotOffsetY(), 0.0);
	}

	/**
	 * Probes the cannon mounted at {@code mountPos}, or {@code null} on the client,
	 * if no cannon contraption is assembled there or the muzzle direction cannot be determined.
	 */
	public static ProbedCannon probe(Level level, BlockPos mountPos) {
		// NaN fails the finiteness check in the overload, so the measured geometry is kept.
		return probe(level, mountPos, Double.NaN, 0.0);
	}

	/**
	 * Probe with a fallback barrel length and pivot offset; when the fallback
	 * length is finite and positive, both replace the measured values.
	 */
	@Nullable
	public static ProbedCannon probe(Level level, BlockPos mountPos,
			double fallbackBarrelLength, double fallbackPivotOffsetY) {
		// Server side only.
		if (level == null || level.isClientSide) return null;
		if (!(level.getBlockEntity(mountPos) instanceof CannonMountBlockEntity mount)) return null;

		PitchOrientedContraptionEntity poce = mount.getContraption();
		if (poce == null) return null;
		if (!(poce.getContraption() instanceof AbstractMountedCannonContraption cannon)) return null;

		Direction dir = cannon.initialOrientation();
		BlockPos startPos = cannon.getStartPos();
		// Both are needed to walk the bore.
		if (dir == null || startPos == null) return null;

		float chargePower = 0f;
		float chargeSpread = 0f;
		int chargeCount = 0;
		int barrelBlocks = 0;
		// Blocks whose id contains "cannon_chamber".
		int chamberBlocks = 0;
		// Barrel material, read from the first cannon block along the bore.
		String materialName = null;
		float matMinSpread = 0f;
		float matSpreadReduction = 0f;
		int matMaxStress = 0;
		float matMinVelPerBarrel = 0f;
		String shellItemId = null;
		String propellantItemId = null;
		int propellantPower = 0;
		int propellantMaxPower = 0;
		// Summed over every charge in the bore.
		double capturedPowderMassKg = 0.0;
		double capturedChargeLengthMeters = 0.0;
		// Product of the positive multipliers of all charges.
		double capturedVelocityMultiplier = 1.0;
		float shellExplosionPower = 0f;
		// Shell ballistics, overridden by the first projectile in the bore.
		double cbcGravity = -0.05;
		double cbcDrag = 0.01;
		boolean cbcQuadratic = false;
		// First projectile found in the bore.
		AbstractBigCannonProjectile shell = null;

		BlockPos pos = startPos;
		BlockPos muzzle = startPos;
		// Walks from the start position toward the muzzle until a position has no cannon block
		// entity, at most MAX_SCAN blocks.
		for (int i = 0; i < MAX_SCAN; i++) {
			if (!(cannon.presentBlockEntities.get(pos) instanceof IBigCannonBlockEntity cbe)) break;

			// The loaded content of this cannon block: propellant, projectile or air.
			StructureTemplate.StructureBlockInfo content = cbe.cannonBehavior().block();

			// The cannon block itself, from the contraption's block map.
			StructureTemplate.StructureBlockInfo cannonInfo = cannon.getBlocks().get(pos);
			if (cannonInfo != null) {
				Block cannonBlock = cannonInfo.state().getBlock();
				if (cannonBlock instanceof BigCannonBlock cbcBlock) {
					// Only the first cannon block sets the material; later blocks of another
					// material change nothing.
					if (materialName == null) {
						materialName = cbcBlock.getCannonMaterial().name().getPath();
						BigCannonMaterialProperties mat = cbcBlock.getCannonMaterial().properties();
						matMinSpread = mat.minimumSpread();
						matSpreadReduction = mat.spreadReductionPerBarrel();
						matMaxStress = mat.maxSafePropellantStress();
						matMinVelPerBarrel = (float) mat.minimumVelocityPerBarrel();
					}
					if (BuiltInRegistries.BLOCK.getKey(cannonBlock).getPath().contains("cannon_chamber")) {
						chamberBlocks++;
					}
				}
			}

			Block block = content.state().getBlock();
			// Blocks that are both propellant and projectile are handled as projectiles, never as
			// charges.
			if (block instanceof BigCannonPropellantBlock propellant
					&& !(block instanceof ProjectileBlock)) {
				// Negative values are clamped to 0 so a charge can never lower the totals.
				chargePower += Math.max(0, propellant.getChargePower(content));
				chargeSpread += Math.max(0, propellant.getSpread(content));
				chargeCount++;
				// The last charge along the bore names the propellant.
				propellantItemId = new ItemStack(block).getDescriptionId();
				// Charges without a usable profile fall back to an estimate.
				ActiveBallistics.PropellantProfile profile = ActiveBallistics.propellantProfile(level, propellant, content);
				// Without Going Ballistic fallbackProfile is NONE too, so the totals stay 0 and
				// the multiplier 1.0.
				if (profile == null || profile.powderMassKg() <= 0.0 || profile.chargeLengthMeters() <= 0.0) {
					profile = ActiveBallistics.fallbackProfile(block instanceof BigCartridgeBlock, propellant.getChargePower(content));
				}
				capturedPowderMassKg += profile.powderMassKg();
				capturedChargeLengthMeters += profile.chargeLengthMeters();
				// Non-positive multipliers are skipped so one charge cannot zero or flip the
				// product; 1.1 and 0.9 give 0.99.
				if (profile.velocityMultiplier() > 0.0) {
					capturedVelocityMultiplier *= profile.velocityMultiplier();
				}
				// Cartridges carry their power level in the block data.
				if (block instanceof BigCartridgeBlock cart) {
					// Power is summed over cartridges, but the maximum comes from the last
					// cartridge seen.
					propellantPower += BigCartridgeBlock.getPowerFromData(content);
					propellantMaxPower = cart.getMaximumPowerLevels();
				}
			} else if (block instanceof ProjectileBlock<?> projectileBlock && shell == null) {
				shell = projectileBlock.getProjectile(level, ItemStack.EMPTY);
				shellItemId = new ItemStack(projectileBlock).getDescriptionId();
				// Ballistics and added charge power from CBC's munition properties.
				if (shell instanceof FuzedBigCannonProjectile fuzed) {
					BigCannonCommonShellProperties p =
						CBCMunitionPropertiesHandlers.COMMON_SHELL_BIG_CANNON_PROJECTILE.getPropertiesOf(fuzed);
					cbcGravity = p.ballistics().gravity();
					cbcDrag = p.ballistics().drag();
					cbcQuadratic = p.ballistics().isQuadraticDrag();
					chargePower += Math.max(0, p.bigCannonProperties().addedChargePower());
					shellExplosionPower = p.explosion().blockDamagePower();
				} else if (shell != null) {
					InertBigCannonProjectileProperties p =
						CBCMunitionPropertiesHandlers.INERT_BIG_CANNON_PROJECTILE.getPropertiesOf(shell);
					cbcGravity = p.ballistics().gravity();
					cbcDrag = p.ballistics().drag();
					cbcQuadratic = p.ballistics().isQuadraticDrag();
					chargePower += Math.max(0, p.bigCannonProperties().addedChargePower());
				}
			}
			// Every walked block counts as barrel, loaded or empty, and the last one is the
			// muzzle.
			muzzle = pos;
			barrelBlocks++;
			pos = pos.relative(dir);
		}

		// The breech block sits just behind the start position.
		StructureTemplate.StructureBlockInfo breechInfo = cannon.getBlocks().get(startPos.relative(dir.getOpposite()));
		// Without a breech block the material's maximum stress stands in as the strength and the
		// name is empty.
		Block breechBlock = breechInfo == null ? null : breechInfo.state().getBlock();
		int breechStrength = breechBlock == null
			? matMaxStress : BigCannonBreechStrengthHandler.getStrength(breechBlock, matMaxStress);
		String breechName = breechBlock == null ? "" : breechBlock.getDescriptionId();

		// Muzzle point in world space, measured along the barrel axis from the
		// contraption's local origin.
		Vec3 pivot = Vec3.atCenterOf(mountPos);
		// Point at the center of the block just past the muzzle, transformed at partial tick 0.
		Vec3 spawnRaw = poce.toGlobalVector(Vec3.atCenterOf(muzzle.relative(dir)), 0f);
		Vec3 contraptionOrigin = poce.toGlobalVector(Vec3.atCenterOf(BlockPos.ZERO), 0f);
		Vec3 axis = spawnRaw.subtract(contraptionOrigin);
		// Spawn point and contraption origin coincide, so the barrel direction is undefined.
		if (axis.lengthSqr() < 1.0E-6) return null;
		axis = axis.normalize();
		// Moves 2 blocks back along the barrel axis from the point past the muzzle.
		Vec3 spawn = spawnRaw.subtract(axis.scale(2.0));

		// Split the pivot-to-spawn offset into barrel length and pivot height
		// using the mount's current pitch.
		double probePitchRad = Math.toRadians(mount.getPitchOffset(0f));
		Vec3 d = spawn.subtract(pivot);
		double dHorizontal = Math.hypot(d.x, d.z);
		double cosProbe = Math.cos(probePitchRad);
		// Whether the measured length and offset passed the plausibility check.
		boolean geometryExact = false;
		double barrelLength = spawn.distanceTo(pivot);
		double pivotOffsetY = 0.0;
		// At cos <= 0.15 (pitch beyond about 81.4°) dividing by the cosine is unstable; the
		// straight distance and zero offset are kept.
		if (cosProbe > 0.15) {
			// Pitch 30°, horizontal 4.33, d.y 3.5: l = 4.33 / 0.866 = 5.0, y = 3.5 - 5.0 * 0.5 =
			// 1.0.
			double l = dHorizontal / cosProbe;
			double y = d.y - l * Math.sin(probePitchRad);
			// Results outside 1 < l < 128 or |y| < 8 are rejected and geometryExact stays false.
			if (l > 1.0 && l < 128.0 && Math.abs(y) < 8.0) {
				barrelLength = l;
				pivotOffsetY = y;
				geometryExact = true;
			}
		}
		// A supplied fallback geometry wins over the measured one.
		if (Double.isFinite(fallbackBarrelLength) && fallbackBarrelLength > 0.0) {
			barrelLength = fallbackBarrelLength;
			pivotOffsetY = fallbackPivotOffsetY;
		}

		// Depression is negated to serve as the lower pitch bound.
		float minPitch = -poce.maximumDepression();
		float maxPitch = poce.maximumElevation();

		// Charge spread reduced per barrel block, clamped to the material minimum.
		double finalSpread = Math.max(
			chargeSpread - barrelBlocks * matSpreadReduction, matMinSpread);
		// Catches NaN and non-positive results; with no material found the minimum is 0, so the
		// spread ends at 0.
		if (!(finalSpread > 0)) finalSpread = matMinSpread;
		// Barrel blocks needed to bring the charge spread down to the material minimum.
		int spreadFreeBarrelBlocks = matSpreadReduction > 0
			? (int) Math.ceil(Math.max(0.0, chargeSpread - matMinSpread) / matSpreadReduction)
			: 0;

		// Captured powder length when available, otherwise an estimate from the charge power.
		double effectiveChargeLength = capturedChargeLengthMeters > 0
			? capturedChargeLengthMeters
			: ActiveBallistics.fallbackChargeLengthMeters(chargePower);
		// Receives the raw captured length, which may be 0, not the estimated effective length.
		double muzzleVelocity = ActiveBallistics.muzzleVelocity(level, cannon, shell, chargePower, capturedPowderMassKg, capturedChargeLengthMeters, capturedVelocityMultiplier);

		ExternalBallistics ballistics = ActiveBallistics.ballistics(level, shell, cbcGravity, cbcDrag, cbcQuadratic);

		// Quick-firing breeches are recognized by their block id and allow one charge.
		boolean quickFiring = breechBlock != null
			&& BuiltInRegistries.BLOCK.getKey(breechBlock).getPath().contains("quickfiring");
		int maxSafeCharges = cannon instanceof MountedBigCannonContraption big
			? big.getMaxSafeCharges() : 0;
		// A cannon allowing no safe charges keeps 0; otherwise quick-firing caps it at 1.
		if (quickFiring && maxSafeCharges > 0) maxSafeCharges = 1;

		Vec3 plotOrigin = new Vec3(pivot.x, pivot.y + pivotOffsetY, pivot.z);
		// Only the plot origin is converted to world coordinates; barrel length and pivot offset
		// stay in mount space.
		if (ActiveBallistics.sableLoaded()) {
			plotOrigin = SableCompat.toWorld(level, plotOrigin);
		}

		// The squib check counts only barrel blocks beyond the chamber blocks, never below 0.
		return new ProbedCannon(
			mountPos.immutable(),
			plotOrigin.x, plotOrigin.y, plotOrigin.z,
			barrelLength, pivotOffsetY,
			minPitch, maxPitch,
			chargePower, chargeCount, barrelBlocks, chamberBlocks,
			materialName, matMaxStress, breechStrength, breechName, matMinVelPerBarrel,
			finalSpread, spreadFreeBarrelBlocks, maxSafeCharges,
			muzzleVelocity, shellItemId, shellExplosionPower,
			propellantItemId, propellantPower, propellantMaxPower,
			effectiveChargeLength,
			ActiveBallistics.barrelLengthMeters(cannon),
			ActiveBallistics.wouldCannonSquib(shell, chargePower, Math.max(0, barrelBlocks - chamberBlocks)),
			geometryExact,
			ballistics,
			shell);
	}
}
