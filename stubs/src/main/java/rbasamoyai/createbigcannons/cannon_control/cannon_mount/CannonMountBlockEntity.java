// Stand-in for CBC 5's rbasamoyai.createbigcannons.cannon_control.cannon_mount.CannonMountBlockEntity: holds a cannon, its yaw and pitch.
package rbasamoyai.createbigcannons.cannon_control.cannon_mount;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;
import rbasamoyai.createbigcannons.cannon_control.contraption.MountedBigCannonContraption;
import rbasamoyai.createbigcannons.cannon_control.contraption.PitchOrientedContraptionEntity;

/** Yaw and pitch in degrees (yaw 0 = +Z, 90 = -X; pitch up positive). */
public class CannonMountBlockEntity extends KineticBlockEntity {
    private @Nullable PitchOrientedContraptionEntity mountedContraption;
    private boolean running;
    private float cannonYaw, cannonPitch;

    public CannonMountBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }

    /** Host (server): turns the breech on the block above and the cannon blocks after it into the mounted cannon,
     *  pointing the way it was built. False when there is no cannon or one is mounted already. */
    public boolean assemble() {
        if (level == null || level.isClientSide || running) return false;
        MountedBigCannonContraption cannon = new MountedBigCannonContraption();
        if (!cannon.assemble(level, worldPosition.above())) return false;
        Direction d = cannon.initialOrientation();
        cannonYaw = (float) Math.toDegrees(Math.atan2(-d.getStepX(), d.getStepZ()));
        cannonPitch = 0;
        mountedContraption = PitchOrientedContraptionEntity.create(level, cannon, this);
        level.addFreshEntity(mountedContraption);
        running = true;
        notifyUpdate();
        return true;
    }

    public void attach(PitchOrientedContraptionEntity contraption) { mountedContraption = contraption; }

    @Nullable
    public PitchOrientedContraptionEntity getContraption() { return mountedContraption; }

    public boolean isRunning() { return running; }

    /**
     * The partial tick is ignored here, as in getPitchOffset, so the angle steps once per tick;
     * CBC's mount interpolates it between ticks.
     */
    public float getYawOffset(float partialTicks) { return cannonYaw; }

    public float getPitchOffset(float partialTicks) { return cannonPitch; }

    public void setYaw(float yaw) { cannonYaw = yaw; }

    /** Kept within the cannon's depression and elevation limits. */
    public void setPitch(float pitch) {
        cannonPitch = mountedContraption == null ? pitch
            : Mth.clamp(pitch, -mountedContraption.maximumDepression(), mountedContraption.maximumElevation());
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.putBoolean("Running", running);
        tag.putFloat("CannonYaw", cannonYaw);
        tag.putFloat("CannonPitch", cannonPitch);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        running = tag.getBoolean("Running");
        cannonYaw = tag.getFloat("CannonYaw");
        cannonPitch = tag.getFloat("CannonPitch");
    }
}
