// Stand-in for Create 6's com.simibubi.create.content.kinetics.base.KineticBlockEntity: speed is set by the host as a shaft would.
package com.simibubi.create.content.kinetics.base;

import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import java.util.List;
import java.util.Locale;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public class KineticBlockEntity extends SmartBlockEntity implements IHaveGoggleInformation {
    /** The block this one gets its rotation from (set by the host with the speed). */
    public @Nullable BlockPos source;
    protected float speed;

    public KineticBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }

    public float getSpeed() { return speed; }

    /** Host: the network's speed (RPM, signed); synced to the client as the network would. */
    public void setSpeed(float speed) {
        this.speed = speed;
        notifyUpdate();
    }

    public boolean hasSource() { return source != null; }

    public float calculateStressApplied() { return 0; }

    public boolean isSpeedRequirementFulfilled() {
        return !(getBlockState().getBlock() instanceof IRotate def)
            || Math.abs(getSpeed()) >= def.getMinimumRequiredSpeedLevel().getSpeedValue();
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        tag.putFloat("Speed", speed);
        if (source != null) tag.putLong("Source", source.asLong());
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        speed = tag.getFloat("Speed");
        source = tag.contains("Source") ? BlockPos.of(tag.getLong("Source")) : null;
    }

    /** Stress impact (stress per RPM * |speed|), as Create's goggles show it. */
    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        float stress = calculateStressApplied();
        if (stress == 0) return false;
        tooltip.add(Component.literal("    Kinetic Stats:"));
        tooltip.add(Component.literal(" Stress Impact: " + String.format(Locale.ROOT, "%.1fsu", stress * Math.abs(speed))));
        return true;
    }
}
