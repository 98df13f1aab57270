// Stand-in for Create 6's com.simibubi.create.content.kinetics.base.IRotate: a block that takes rotation.
package com.simibubi.create.content.kinetics.base;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

public interface IRotate {
    boolean hasShaftTowards(LevelReader world, BlockPos pos, BlockState state, Direction face);

    Direction.Axis getRotationAxis(BlockState state);

    default SpeedLevel getMinimumRequiredSpeedLevel() { return SpeedLevel.NONE; }

    enum SpeedLevel {
        /**
         * These thresholds are fixed here; Create reads MEDIUM and FAST from server config.
         */
        NONE(0), SLOW(1), MEDIUM(30), FAST(100);

        private final float speed;

        SpeedLevel(float speed) { this.speed = speed; }

        public float getSpeedValue() { return speed; }
    }
}
