/*
 * Renders a spinning half shaft on one face of a kinetic block entity. The face is the direction
 * given by a block-state property, or its opposite. The angle comes from render time and the
 * entity's speed, with its sign adjusted by where the rotation source lies relative to the shaft
 * face, plus Create's per-position offset. The cached half-shaft model is then rotated about the
 * facing axis and drawn in the cutout-mipped layer.
 */
package net.garrania.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.AllPartialModels;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public class FireControlShaftRenderer<T extends KineticBlockEntity> implements BlockEntityRenderer<T> {
    private final DirectionProperty facingProperty;
    /**
     * True puts the shaft on the facing side, false on the opposite side.
     */
    private final boolean shaftOnFacing;

    public FireControlShaftRenderer(DirectionProperty facingProperty, boolean shaftOnFacing) {
        this.facingProperty = facingProperty;
        this.shaftOnFacing = shaftOnFacing;
    }

    @Override
    public void render(T be, float partialTick, PoseStack ms, MultiBufferSource bufferSource, int light, int overlay) {
        // Skips rendering without a level, when the state lacks the property, or before the
        // half-shaft model is available.
        if (be.getLevel() == null) return;
        BlockState state = be.getBlockState();
        if (!state.hasProperty(facingProperty)) return;
        if (AllPartialModels.SHAFT_HALF.get() == null) return;

        Direction facing = state.getValue(facingProperty);
        Direction shaftFace = shaftOnFacing ? facing : facing.getOpposite();
        Direction.Axis axis = facing.getAxis();

        BlockPos pos = be.getBlockPos();
        // Light is sampled at the block next to the shaft face, not at this block.
        int packedLight = LevelRenderer.getLightColor(be.getLevel(), pos.relative(shaftFace));

        float time = AnimationTickHolder.getRenderTime(be.getLevel());
        float rotationOffset = KineticBlockEntityRenderer.getRotationOffsetForPosition(be, pos, axis);
        // Degrees are time × speed × 0.3, wrapped by % 360: 100 ticks at speed 32 gives 960, so
        // 240.
        float angle = time * be.getSpeed() * 3f / 10 % 360;
        if (be.getSpeed() != 0 && be.hasSource()) {
            BlockPos source = be.source.subtract(pos);
            // This is the nearest direction toward the source. On the shaft's own axis, the angle
            // keeps its sign only when the source lies on the shaft face's side. From a
            // perpendicular side, it flips when the source's axis direction matches the shaft
            // face's.
            Direction sourceFacing = Direction.getNearest(source.getX(), source.getY(), source.getZ());
            if (sourceFacing.getAxis() == axis) {
                angle *= sourceFacing == shaftFace ? 1 : -1;
            } else if (sourceFacing.getAxisDirection() == shaftFace.getAxisDirection()){
                angle *= -1;
            }
        }
        // The offset is added in degrees, then the total is converted to the radians passed to
        // kineticRotationTransform.
        angle += rotationOffset;
        angle = angle / 180f * (float) Math.PI;

        SuperByteBuffer shaft = CachedBuffers.partialFacing(AllPartialModels.SHAFT_HALF, state, shaftFace);
        KineticBlockEntityRenderer.kineticRotationTransform(shaft, be, axis, angle, packedLight);
        shaft.renderInto(ms, bufferSource.getBuffer(RenderType.cutoutMipped()));
    }
}
