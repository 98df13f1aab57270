// Stand-in for Create 6's com.simibubi.create.content.contraptions.Contraption: the blocks and block entities it carries.
package com.simibubi.create.content.contraptions;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;

public abstract class Contraption {
    /** Block entities by local position. */
    public Map<BlockPos, BlockEntity> presentBlockEntities = new HashMap<>();
    protected final Map<BlockPos, StructureBlockInfo> blocks = new HashMap<>();

    /** Blocks by local position (relative to the anchor). */
    public Map<BlockPos, StructureBlockInfo> getBlocks() { return blocks; }
}
