// Stand-in for Catnip's net.createmod.catnip.render.CachedBuffers: buffers for partial models (empty, never drawn).
package net.createmod.catnip.render;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

public class CachedBuffers {
    public static final SuperByteBufferCache.Compartment<PartialModel> PARTIAL = new SuperByteBufferCache.Compartment<>();
    public static final SuperByteBufferCache.Compartment<Object> DIRECTIONAL_PARTIAL = new SuperByteBufferCache.Compartment<>();

    /**
     * One fresh empty buffer per call; Catnip caches a rotated model.
     */
    public static SuperByteBuffer partialFacing(PartialModel partial, BlockState referenceState, Direction facing) { return new SuperByteBuffer(); }
}
