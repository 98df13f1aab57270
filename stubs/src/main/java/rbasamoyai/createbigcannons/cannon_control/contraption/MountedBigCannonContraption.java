// Stand-in for CBC 5's rbasamoyai.createbigcannons.cannon_control.contraption.MountedBigCannonContraption: a big cannon on a mount.
package rbasamoyai.createbigcannons.cannon_control.contraption;

import com.dsvv.cbcat.base.CustomPropellantContext;
import com.dsvv.cbcat.base.IBigCannonBlockPhysics;
import com.dsvv.cbcat.config.CBCATConfigs;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;
import org.hectoris919.CBCGoingBallistic.Config;
import org.hectoris919.CBCGoingBallistic.ballistics.BallisticProjectileHelper;
import org.hectoris919.CBCGoingBallistic.ballistics.BallisticsMath;
import org.hectoris919.CBCGoingBallistic.data.BallisticsParameterRegistry;
import rbasamoyai.createbigcannons.cannon_control.cannon_mount.CannonMountBlockEntity;
import rbasamoyai.createbigcannons.cannons.big_cannons.BigCannonBehavior;
import rbasamoyai.createbigcannons.cannons.big_cannons.BigCannonBlock;
import rbasamoyai.createbigcannons.cannons.big_cannons.IBigCannonBlockEntity;
import rbasamoyai.createbigcannons.cannons.big_cannons.breeches.BigCannonBreechStrengthHandler;
import rbasamoyai.createbigcannons.munitions.big_cannon.AbstractBigCannonProjectile;
import rbasamoyai.createbigcannons.munitions.big_cannon.ProjectileBlock;
import rbasamoyai.createbigcannons.munitions.big_cannon.propellant.BigCannonPropellantBlock;

public class MountedBigCannonContraption extends AbstractMountedCannonContraption {
    /** Takes the breech at {@code anchor} (local 0,0,0) and the cannon blocks in a row after it along the first horizontal
     *  side that has one, with their block entities, and removes them from the level. */
    public boolean assemble(Level level, BlockPos anchor) {
        if (level.getBlockState(anchor).isAir()) return false;
        for (Direction d : new Direction[]{Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST})
            if (initialOrientation == null && level.getBlockState(anchor.relative(d)).getBlock() instanceof BigCannonBlock) initialOrientation = d;
        if (initialOrientation == null) return false;
        startPos = BlockPos.ZERO.relative(initialOrientation);
        List<BlockPos> taken = new ArrayList<>();
        for (BlockPos p = anchor; taken.isEmpty() || level.getBlockState(p).getBlock() instanceof BigCannonBlock; p = p.relative(initialOrientation)) {
            BlockPos local = p.subtract(anchor);
            blocks.put(local, new StructureBlockInfo(local, level.getBlockState(p), null));
            BlockEntity be = level.getBlockEntity(p);
            if (be != null) presentBlockEntities.put(local, be);
            taken.add(p);
        }
        for (BlockPos p : taken) level.removeBlock(p, false);
        return true;
    }

    /** The first barrel block's material limit, lowered to the breech's strength. */
    public int getMaxSafeCharges() {
        StructureBlockInfo first = blocks.get(startPos), breech = blocks.get(BlockPos.ZERO);
        if (first == null || !(first.state().getBlock() instanceof BigCannonBlock cannon)) return 0;
        int max = cannon.getCannonMaterial().properties().maxSafePropellantStress();
        return breech == null ? max : Math.min(max, BigCannonBreechStrengthHandler.getStrength(breech.state().getBlock(), max));
    }

    /** Fires: sums the charges along the bore, launches the first shell from 2 blocks inside the muzzle along the bore at
     *  (charge power + the shell's added power) blocks/tick, and empties every loaded block. No shell, no launch.
     *  A loaded CBC:AT (physics rework on) sets the speed from its propellant context when that gives more than 0; a loaded
     *  Going Ballistic (realistic ballistics on) sets it to the Robins velocity of the charges (two charge power a charge). */
    @Override
    public void onRedstoneUpdate(ServerLevel level, PitchOrientedContraptionEntity entity, boolean togglePower, int firePower,
                                 CannonMountBlockEntity controller) {
        if (!togglePower || firePower <= 0) return;
        float power = 0;
        AbstractBigCannonProjectile shell = null;
        BlockPos muzzle = startPos;
        List<BigCannonBehavior> loaded = new ArrayList<>();
        CustomPropellantContext cbcAt = new CustomPropellantContext();
        for (BlockPos p = startPos; presentBlockEntities.get(p) instanceof IBigCannonBlockEntity cbe; p = p.relative(initialOrientation)) {
            StructureBlockInfo info = cbe.cannonBehavior().block();
            Block block = info.state().getBlock();
            if (block instanceof BigCannonPropellantBlock charge && !(block instanceof ProjectileBlock)) {
                power += Math.max(0, charge.getChargePower(info));
                cbcAt.addPropellant(charge, info, initialOrientation);
            } else if (block instanceof ProjectileBlock<?> projectile && shell == null) {
                shell = projectile.getProjectile(level, ItemStack.EMPTY);
                cbcAt.chargesUsed += shell.addedChargePower();
            }
            if (blocks.get(p).state().getBlock() instanceof IBigCannonBlockPhysics barrel) cbcAt.addBarrel(barrel);
            loaded.add(cbe.cannonBehavior());
            muzzle = p;
        }
        loaded.forEach(BigCannonBehavior::removeBlock);
        if (shell == null) return;
        Vec3 spawnRaw = entity.toGlobalVector(Vec3.atCenterOf(muzzle.relative(initialOrientation)), 0);
        Vec3 axis = spawnRaw.subtract(entity.toGlobalVector(Vec3.atCenterOf(BlockPos.ZERO), 0)).normalize();
        shell.setPos(spawnRaw.subtract(axis.scale(2.0)));
        double speed = power + shell.addedChargePower();
        if (ModList.get().isLoaded("cbc_at") && CBCATConfigs.SERVER != null && !CBCATConfigs.SERVER.bigCannons.disablePhysicRework.get()
                && cbcAt.getVelocity() > 0) speed = cbcAt.getVelocity();
        if (ModList.get().isLoaded("cbc_going_ballistic") && !Config.disableRealisticBallistics()) {
            BallisticProjectileHelper.BarrelProfile barrel = BallisticProjectileHelper.estimateMountedBarrelProfile(this);
            double charges = power / 2.0;
            speed = BallisticsMath.mpsToBPT(BallisticsMath.getRobinsVelocityMps(BallisticProjectileHelper.getProjectileMassKg(shell),
                    charges * BallisticsParameterRegistry.cannonPowderMass(), charges * BallisticsParameterRegistry.cannonChargeLength(),
                    barrel.lengthMeters(), barrel.velocityMultiplier()));
        }
        shell.setDeltaMovement(axis.scale(speed));
        level.addFreshEntity(shell);
    }
}
