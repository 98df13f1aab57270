/*
 * Directional kinetic block for the fire-control node, taking rotation through its facing face at
 * SLOW speed or more. When it is replaced by a different block, it calls the block entity's
 * onRemoved before the block entity is removed.
 */
package net.garrania.block;

import com.simibubi.create.content.kinetics.base.DirectionalKineticBlock;
import com.simibubi.create.foundation.block.IBE;

import net.garrania.block.entity.FireControlNodeBlockEntity;
import net.garrania.registry.ModBlockEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * 炮控节点方块：贴着 CBC 炮架放置，传动轴在朝向一面。
 */
public class FireControlNodeBlock extends DirectionalKineticBlock implements IBE<FireControlNodeBlockEntity> {

    public FireControlNodeBlock(Properties properties) {
        super(properties);
    }

    @Override
    public boolean hasShaftTowards(LevelReader world, BlockPos pos, BlockState state, Direction face) {
        // Unlike the coordinator, the shaft is on the facing side itself, which can be any of the
        // six directions.
        return face == state.getValue(FACING);
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        return state.getValue(FACING).getAxis();
    }

    @Override
    public SpeedLevel getMinimumRequiredSpeedLevel() {
        return SpeedLevel.SLOW;
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Same-block state changes skip onRemoved, and the call comes before IBE.onRemove so the
        // block entity still exists.
        if (!state.is(newState.getBlock())) withBlockEntityDo(level, pos, FireControlNodeBlockEntity::onRemoved);
        IBE.onRemove(state, level, pos, newState);
    }

    @Override
    public Class<FireControlNodeBlockEntity> getBlockEntityClass() {
        return FireControlNodeBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends FireControlNodeBlockEntity> getBlockEntityType() {
        return ModBlockEntities.FIRE_CONTROL_NODE.get();
    }
}
