/*
 * Horizontal kinetic block for the coordinator, taking rotation through the face opposite its
 * facing and needing at least SLOW speed. Right-click opens the coordinator screen on the client
 * only. Left-click toggles the range display on the server only. When the block is replaced by a
 * different block, the block entity is told through onRemoved before IBE.onRemove drops it.
 */
package net.garrania.block;

import com.simibubi.create.content.kinetics.base.HorizontalKineticBlock;
import com.simibubi.create.foundation.block.IBE;

import net.garrania.block.entity.FireControlCoordinatorBlockEntity;
import net.garrania.client.ClientHooks;
import net.garrania.registry.ModBlockEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * 火控协调器方块：右键空手打开协调器面板，左键开关 32 格扫描范围描边；传动轴在背面。
 */
public class FireControlCoordinatorBlock extends HorizontalKineticBlock implements IBE<FireControlCoordinatorBlockEntity> {

    public FireControlCoordinatorBlock(Properties properties) {
        super(properties);
    }

    @Override
    public boolean hasShaftTowards(LevelReader world, BlockPos pos, BlockState state, Direction face) {
        // Only the back face connects to a shaft: a block facing north takes its shaft from the
        // south.
        return face == state.getValue(HORIZONTAL_FACING).getOpposite();
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        // The block rotates about the facing's axis, which is the axis the back shaft lies on.
        return state.getValue(HORIZONTAL_FACING).getAxis();
    }

    @Override
    public SpeedLevel getMinimumRequiredSpeedLevel() {
        return SpeedLevel.SLOW;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level.isClientSide) ClientHooks.openCoordinatorScreen(pos);
        // sidedSuccess reports success on both sides, while only the client acts.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void attack(BlockState state, Level level, BlockPos pos, Player player) {
        // The toggle runs only on the server, so the change to the block entity is made there.
        if (!level.isClientSide) withBlockEntityDo(level, pos, FireControlCoordinatorBlockEntity::toggleRangeVisible);
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Skipped when only the state of the same block changes. It must run before IBE.onRemove,
        // which removes the block entity this call needs.
        if (!state.is(newState.getBlock())) withBlockEntityDo(level, pos, FireControlCoordinatorBlockEntity::onRemoved);
        IBE.onRemove(state, level, pos, newState);
    }

    @Override
    public Class<FireControlCoordinatorBlockEntity> getBlockEntityClass() {
        return FireControlCoordinatorBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends FireControlCoordinatorBlockEntity> getBlockEntityType() {
        return ModBlockEntities.FIRE_CONTROL_COORDINATOR.get();
    }
}
