// Stand-in for CBC 5's rbasamoyai.createbigcannons.cannon_control.contraption.PitchOrientedContraptionEntity: the turning cannon.
package rbasamoyai.createbigcannons.cannon_control.contraption;

import com.simibubi.create.content.contraptions.Contraption;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;
import rbasamoyai.createbigcannons.cannon_control.cannon_mount.CannonMountBlockEntity;
import rbasamoyai.createbigcannons.index.CBCBlocks;

/** Stands at the anchor block (one above the mount); yaw and pitch are the mount's. The client copy has no blocks. */
public class PitchOrientedContraptionEntity extends Entity {
    private @Nullable AbstractMountedCannonContraption contraption;
    private @Nullable CannonMountBlockEntity mount;

    public PitchOrientedContraptionEntity(EntityType<? extends PitchOrientedContraptionEntity> type, Level level) { super(type, level); }

    public static PitchOrientedContraptionEntity create(Level level, AbstractMountedCannonContraption contraption, CannonMountBlockEntity mount) {
        PitchOrientedContraptionEntity e = new PitchOrientedContraptionEntity(CBCBlocks.PITCH_CONTRAPTION, level);
        e.contraption = contraption;
        e.mount = mount;
        BlockPos anchor = mount.getBlockPos().above();
        e.setPos(anchor.getX() + 0.5, anchor.getY(), anchor.getZ() + 0.5);
        return e;
    }

    public Contraption getContraption() { return contraption; }

    /** Local position (anchor block = 0,0,0) to world: turned about the anchor block's centre so that the local bore
     *  direction points along (-sin yaw*cos pitch, sin pitch, cos yaw*cos pitch). */
    public Vec3 toGlobalVector(Vec3 local, float partialTicks) {
        Direction d = contraption == null ? Direction.SOUTH : contraption.initialOrientation();
        double yaw = Math.toRadians(mount == null ? 0 : mount.getYawOffset(partialTicks));
        double pitch = Math.toRadians(mount == null ? 0 : mount.getPitchOffset(partialTicks));
        double x = local.x - 0.5, y = local.y - 0.5, z = local.z - 0.5;
        double side = x * d.getStepZ() - z * d.getStepX(), along = x * d.getStepX() + z * d.getStepZ();
        double up = y * Math.cos(pitch) + along * Math.sin(pitch), fwd = along * Math.cos(pitch) - y * Math.sin(pitch);
        return new Vec3(getX() + side * Math.cos(yaw) - fwd * Math.sin(yaw), getY() + 0.5 + up, getZ() + side * Math.sin(yaw) + fwd * Math.cos(yaw));
    }

    public float maximumDepression() { return 30; }

    public float maximumElevation() { return 60; }

    /** The box around the turned cannon blocks. */
    @Override
    public AABB getBoundingBox() {
        if (contraption == null) return super.getBoundingBox();
        AABB box = null;
        for (BlockPos p : contraption.getBlocks().keySet()) {
            Vec3 c = toGlobalVector(Vec3.atCenterOf(p), 0);
            box = box == null ? new AABB(c, c) : new AABB(Math.min(box.minX, c.x), Math.min(box.minY, c.y), Math.min(box.minZ, c.z),
                Math.max(box.maxX, c.x), Math.max(box.maxY, c.y), Math.max(box.maxZ, c.z));
        }
        return box == null ? super.getBoundingBox() : box.inflate(0.5);
    }

    /** The client copy attaches itself to the mount below when it arrives. */
    @Override
    public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps) {
        super.lerpTo(x, y, z, yRot, xRot, steps);
        if (mount == null && level().getBlockEntity(blockPosition().below()) instanceof CannonMountBlockEntity m) {
            mount = m;
            m.attach(this);
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {}

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {}
}
