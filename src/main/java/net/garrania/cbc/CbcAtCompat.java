/*
 * Walks a mounted cannon's bore from its start position along its initial orientation, one block
 * at a time, feeding loaded charges, projectile cartridges and the projectile into a single CBC:AT
 * propellant context, followed by each physics-capable barrel block. The walk ends at the first
 * position lacking a big-cannon block entity or a contraption block entry, or after MAX_SCAN
 * steps, and the context's velocity is returned. Any missing input, absent server config or
 * disabled physics rework yields 0.0, which ActiveBallistics treats as "keep the charge power".
 */
package net.garrania.cbc;

import com.dsvv.cbcat.base.CustomPropellantContext;
import com.dsvv.cbcat.base.IBigCannonBlockPhysics;
import com.dsvv.cbcat.cartridge.IProjectileCartridgeBlock;
import com.dsvv.cbcat.config.CBCATConfigs;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import rbasamoyai.createbigcannons.cannon_control.contraption.AbstractMountedCannonContraption;
import rbasamoyai.createbigcannons.cannons.big_cannons.IBigCannonBlockEntity;
import rbasamoyai.createbigcannons.munitions.big_cannon.AbstractBigCannonProjectile;
import rbasamoyai.createbigcannons.munitions.big_cannon.ProjectileBlock;
import rbasamoyai.createbigcannons.munitions.big_cannon.propellant.BigCannonPropellantBlock;

/**
 * Computes a mounted cannon's muzzle velocity with CBC:AT's propellant physics.
 */
public final class CbcAtCompat {

	public static final String MOD_ID = "cbc_at";

	/**
	 * Same 512-step cap as CannonProbe's scan, so both walks cover the same bore length.
	 */
	private static final int MAX_SCAN = 512;

	private CbcAtCompat() {}

	public static double barrelVelocity(Level level, AbstractMountedCannonContraption cannon) {
		if (cannon == null) return 0.0;
		Direction dir = cannon.initialOrientation();
		BlockPos startPos = cannon.getStartPos();
		if (dir == null || startPos == null) return 0.0;
		// Only with CBC:AT's server config present and its physics rework enabled.
		if (CBCATConfigs.SERVER == null || CBCATConfigs.SERVER.bigCannons.disablePhysicRework.get()) return 0.0;

		CustomPropellantContext ctx = new CustomPropellantContext();
		// Set by the last projectile cartridge seen along the bore.
		boolean allowsMultipleCharges = true;
		// Every projectile-bearing block seen so far is kept, and each getProjectile call receives
		// the whole list.
		List<StructureTemplate.StructureBlockInfo> projectileBlocks = new ArrayList<>();
		AbstractBigCannonProjectile projectile = null;
		BlockPos pos = startPos;
		for (int i = 0; i < MAX_SCAN; i++) {
			if (!(cannon.presentBlockEntities.get(pos) instanceof IBigCannonBlockEntity cbe)) break;
			var contained = cbe.cannonBehavior().block();
			StructureTemplate.StructureBlockInfo cannonInfo = cannon.getBlocks().get(pos);
			if (cannonInfo == null) break;
			boolean handled = false;
			Block block = contained.state().getBlock();
			// Feeds charges and the projectile into the propellant context, then the barrel block.
			if (!contained.state().isAir()) {
				if (block instanceof IProjectileCartridgeBlock projCart) {
					allowsMultipleCharges = projCart.allowsMultipleCharges();
					if (!allowsMultipleCharges && ctx.chargesUsed > 0f) ctx.isDoomedToFail();
					ctx.addPropellant(projCart, contained, dir);
					projectileBlocks.add(contained);
					projectile = projCart.getProjectile(level, projectileBlocks);
					// The projectile's added charge power counts toward chargesUsed alongside the
					// propellant.
					ctx.chargesUsed += projectile.addedChargePower();
					handled = true;
				} else if (block instanceof BigCannonPropellantBlock propellant
						&& !(block instanceof ProjectileBlock)) {
					ctx.addPropellant(propellant, contained, dir);
					if (!allowsMultipleCharges) ctx.isDoomedToFail();
					handled = true;
				}
				// A plain projectile block counts only when no earlier branch took this block and
				// no projectile has been set yet, including one from a cartridge.
				if (!handled && projectile == null && block instanceof ProjectileBlock<?> projBlock) {
					projectileBlocks.add(contained);
					projectile = projBlock.getProjectile(level, projectileBlocks);
					ctx.chargesUsed += projectile.addedChargePower();
				}
			}
			// Runs for every scanned block, empty ones included, after that block's contents have
			// been added.
			if (cannonInfo.state().getBlock() instanceof IBigCannonBlockPhysics physics) {
				ctx.addBarrel(physics);
			}
			pos = pos.relative(dir);
		}
		return ctx.getVelocity();
	}
}
