// Stand-in for CBC 5's rbasamoyai.createbigcannons.munitions.big_cannon.AbstractBigCannonProjectile: a big cannon shell in flight.
package rbasamoyai.createbigcannons.munitions.big_cannon;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;
import org.hectoris919.CBCGoingBallistic.ballistics.BallisticProjectileHelper;
import org.hectoris919.CBCGoingBallistic.ballistics.ProjectilePhysicsMath;
import org.hectoris919.CBCGoingBallistic.data.BallisticsParameterRegistry;
import rbasamoyai.createbigcannons.munitions.config.DimensionMunitionProperties;
import rbasamoyai.createbigcannons.munitions.config.DimensionMunitionPropertiesHandler;
import rbasamoyai.createbigcannons.munitions.config.components.BallisticPropertiesComponent;
import rbasamoyai.createbigcannons.munitions.config.components.BigCannonProjectilePropertiesComponent;

public abstract class AbstractBigCannonProjectile extends Projectile {
    private boolean inGround;

    protected AbstractBigCannonProjectile(EntityType<? extends AbstractBigCannonProjectile> type, Level level) { super(type, level); }

    protected abstract BallisticPropertiesComponent getBallisticProperties();

    protected abstract BigCannonProjectilePropertiesComponent getBigCannonProjectileProperties();

    public float addedChargePower() { return getBigCannonProjectileProperties().addedChargePower(); }

    /** Server: a = -(v/|v|)*min(drag(|v|), |v|) + (0, gravity, 0), both scaled by the level's multipliers; pos += v + a/2, v += a.
     *  With Going Ballistic loaded, its gravity and quadratic drag replace the shell's properties.
     *  The first solid block on the way stops the shell where it hit. */
    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide || inGround) return;
        BallisticPropertiesComponent b = getBallisticProperties();
        DimensionMunitionProperties dim = DimensionMunitionPropertiesHandler.getProperties(level());
        Vec3 pos = position(), v = getDeltaMovement();
        boolean goingBallistic = ModList.get().isLoaded("cbc_going_ballistic");
        double speed = v.length(), drag = goingBallistic
                ? ProjectilePhysicsMath.quadraticDragCoefficient(BallisticProjectileHelper.getProjectileMassKg(this),
                        ProjectilePhysicsMath.referenceRadiusMeters(this), BallisticsParameterRegistry.projectileDragCoefficient(),
                        BallisticsParameterRegistry.airDensity() * dim.dragMultiplier()) * speed * speed
                : b.drag() * dim.dragMultiplier() * speed * (b.isQuadraticDrag() ? speed : 1);
        double gravity = goingBallistic ? ProjectilePhysicsMath.earthGravityBlocksPerTickSquared() : b.gravity();
        Vec3 a = (speed > 0 ? v.scale(-Math.min(drag, speed) / speed) : Vec3.ZERO).add(0, gravity * dim.gravityMultiplier(), 0);
        Vec3 next = pos.add(v).add(a.scale(0.5));
        // Only blocks are traced, and the first hit always stops the shell for good, whereas CBC's
        // shells also strike entities and can ricochet off blocks or punch through them.
        BlockHitResult hit = level().clip(new ClipContext(pos, next, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.getType() == HitResult.Type.MISS) {
            setPos(next);
            setDeltaMovement(v.add(a));
        } else {
            inGround = true;
            setPos(hit.getLocation());
            setDeltaMovement(Vec3.ZERO);
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) { inGround = tag.getBoolean("InGround"); }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) { tag.putBoolean("InGround", inGround); }
}
