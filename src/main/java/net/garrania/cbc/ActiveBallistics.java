package net.garrania.cbc;

import net.garrania.ballistic.ExternalBallistics;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.neoforged.fml.ModList;

import org.jetbrains.annotations.Nullable;

import rbasamoyai.createbigcannons.cannon_control.contraption.AbstractMountedCannonContraption;
import rbasamoyai.createbigcannons.munitions.big_cannon.propellant.BigCannonPropellantBlock;
import rbasamoyai.createbigcannons.munitions.config.DimensionMunitionProperties;
import rbasamoyai.createbigcannons.munitions.config.DimensionMunitionPropertiesHandler;

/**
 * Boundary between this mod's math and whichever ballistics/propellant
 * mod is doing the actual work.
 *
 * <ul>
 *   <li><b>Going Ballistic</b> – propellant profiles, muzzle velocity and the
 *       flight model come from {@link GoingBallisticCompat}.</li>
 *   <li><b>CBC:AT</b> – CBC:AT's barrel velocity replaces CBC's charge power
 *       when it yields a positive value.</li>
 *   <li><b>CBC only</b> – CBC's charge power and a linear model with
 *       dimension-adjusted gravity and drag.</li>
 * </ul>
 */
public final class ActiveBallistics {

	private ActiveBallistics() {}

	public static boolean goingBallisticLoaded() {
		// Each entry point checks the mod itself, so every method falls back on its own path when
		// Going Ballistic is absent.
		return ModList.get().isLoaded(GoingBallisticCompat.MOD_ID);
	}

	public static boolean cbcAtLoaded() {
		return ModList.get().isLoaded(CbcAtCompat.MOD_ID);
	}

	public static boolean sableLoaded() {
		return ModList.get().isLoaded(SableCompat.MOD_ID);
	}

	/**
	 * Captured charge metadata from the breech scan: propellant mass, powder
	 * column length, and a combined velocity multiplier. Values of several
	 * charges are accumulated in the breech scan of {@link CannonProbe}.
	 *
	 * @param velocityMultiplier velocity multiplier of the charge (1.0 when none applies).
	 */
	public record PropellantProfile(double powderMassKg, double chargeLengthMeters, double velocityMultiplier) {
		/**
		 * Neutral profile: zero mass and length, and a multiplier of 1.0 so it leaves a product of
		 * multipliers unchanged.
		 */
		public static final PropellantProfile NONE = new PropellantProfile(0.0, 0.0, 1.0);
	}

	/**
	 * Resolves the physical profile of one charge block through Going Ballistic;
	 * {@link PropellantProfile#NONE} when it is not loaded or has no profile.
	 */
	public static PropellantProfile propellantProfile(@Nullable Level level, @Nullable BigCannonPropellantBlock propellant,
													  @Nullable StructureTemplate.StructureBlockInfo info) {
		if (goingBallisticLoaded() && level != null && propellant != null && info != null) {
			PropellantProfile profile = GoingBallisticCompat.propellantProfile(level.registryAccess(), propellant, info);
			// A null profile from Going Ballistic becomes NONE, so callers never receive null.
			return profile == null ? PropellantProfile.NONE : profile;
		}
		return PropellantProfile.NONE;
	}

	/**
	 * Localization key for the active prediction model:
	 * {@code model.gb} under Going Ballistic, {@code model.vanilla} otherwise.
	 */
	public static String activeModelKey() {
		return goingBallisticLoaded() ? "gui.create_ballistics.model.gb" : "gui.create_ballistics.model.vanilla";
	}

	/**
	 * Launch speed. With Going Ballistic and a shell, its model derives the
	 * velocity from the captured charge data. Otherwise CBC:AT's barrel
	 * velocity is used when available, else {@code chargePower} unchanged.
	 */
	public static double muzzleVelocity(@Nullable Level level,
									   @Nullable AbstractMountedCannonContraption cannon,
			@Nullable Entity shell, float chargePower,
			double capturedPowderMassKg, double capturedChargeLengthMeters,
			double capturedVelocityMultiplier) {
		// Going Ballistic needs both cannon and shell; with no shell the CBC:AT or charge-power
		// path is taken even when it is loaded.
		if (goingBallisticLoaded() && cannon != null && shell != null) {
			// Going Ballistic gets both the raw charge power and the CBC:AT-adjusted source power.
			return GoingBallisticCompat.muzzleVelocity(cannon, shell, chargePower,
				sourceChargePower(level, cannon, chargePower),
				capturedPowderMassKg, capturedChargeLengthMeters, capturedVelocityMultiplier);
		}
		if (cannon != null) {
			return sourceChargePower(level, cannon, chargePower);
		}
		return chargePower;
	}

	private static double sourceChargePower(@Nullable Level level, AbstractMountedCannonContraption cannon, float chargePower) {
		if (cbcAtLoaded()) {
			double fromCbcAt = CbcAtCompat.barrelVelocity(level, cannon);
			// CbcAtCompat returns 0.0 when it cannot compute (no orientation, no server config,
			// physics rework disabled), so only a positive value replaces the charge power.
			if (fromCbcAt > 0.0) {
				return fromCbcAt;
			}
		}
		return chargePower;
	}

	/** Powder column length estimated from the charge power, or 0 without Going Ballistic. */
	public static double fallbackChargeLengthMeters(double chargePower) {
		return goingBallisticLoaded() ? GoingBallisticCompat.fallbackChargeLengthMeters(chargePower) : 0.0;
	}

	/** Per-charge profile used when no captured profile is available. */
	public static PropellantProfile fallbackProfile(boolean cartridge, float chargePower) {
		return goingBallisticLoaded() ? GoingBallisticCompat.fallbackProfile(cartridge, chargePower) : PropellantProfile.NONE;
	}

	/** Whether the given barrel geometry and charge would squib this shell. */
	public static boolean wouldCannonSquib(@Nullable Entity shell, float chargePower, int barrelTravelled) {
		return goingBallisticLoaded() && GoingBallisticCompat.wouldCannonSquib(shell, chargePower, barrelTravelled);
	}

	/** The barrel length in meters, or 0 when not modeling GB. */
	public static double barrelLengthMeters(@Nullable AbstractMountedCannonContraption cannon) {
		return goingBallisticLoaded() && cannon != null ? GoingBallisticCompat.barrelLengthMeters(cannon) : 0.0;
	}

	/**
	 * The prediction model to trace the shell with: Going Ballistic's model
	 * when it is loaded and a shell is present, otherwise a linear model with
	 * dimension-adjusted gravity and drag.
	 */
	public static ExternalBallistics ballistics(@Nullable Level level, @Nullable Entity shell,
			double cbcGravity, double cbcDrag, boolean cbcQuadratic) {
		if (goingBallisticLoaded() && shell != null) {
			return GoingBallisticCompat.ballistics(level, shell);
		}
		double gravityMultiplier = 1.0;
		double dragMultiplier = 1.0;
		if (level != null) {
			DimensionMunitionProperties dimension = DimensionMunitionPropertiesHandler.getProperties(level);
			gravityMultiplier = dimension.gravityMultiplier();
			dragMultiplier = dimension.dragMultiplier();
		}
		// CBC gravity points down (e.g. -0.05); negating gives the positive magnitude the linear
		// model takes: -(-0.05) * 1.0 = 0.05.
		double gravity = -cbcGravity * gravityMultiplier;
		double formDrag = cbcDrag * dragMultiplier;
		// Non-positive gravity (a shell with gravity >= 0, or a zero dimension multiplier) or
		// negative drag falls back to CBC_DEFAULT.
		if (gravity > 0.0 && formDrag >= 0.0) {
			return new ExternalBallistics.Linear(gravity, formDrag, cbcQuadratic);
		}
		return ExternalBallistics.Linear.CBC_DEFAULT;
	}
}
