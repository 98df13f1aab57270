// Stand-in for CBC 5's rbasamoyai.createbigcannons.cannon_control.cannon_mount.CannonMountBlock: the mount block.
package rbasamoyai.createbigcannons.cannon_control.cannon_mount;

import com.simibubi.create.content.kinetics.base.KineticBlock;
import com.simibubi.create.foundation.block.IBE;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import rbasamoyai.createbigcannons.index.CBCBlocks;

public class CannonMountBlock extends KineticBlock implements IBE<CannonMountBlockEntity> {
    public CannonMountBlock(Properties properties) { super(properties); }

    @Override
    public boolean hasShaftTowards(LevelReader world, BlockPos pos, BlockState state, Direction face) { return face == Direction.DOWN; }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) { return Direction.Axis.Y; }

    @Override
    public Class<CannonMountBlockEntity> getBlockEntityClass() { return CannonMountBlockEntity.class; }

    @Override
    public BlockEntityType<? extends CannonMountBlockEntity> getBlockEntityType() { return CBCBlocks.CANNON_MOUNT_BE; }
}
