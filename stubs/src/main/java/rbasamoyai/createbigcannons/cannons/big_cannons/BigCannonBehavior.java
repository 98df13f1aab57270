// Stand-in for CBC 5's rbasamoyai.createbigcannons.cannons.big_cannons.BigCannonBehavior: what a cannon block holds.
package rbasamoyai.createbigcannons.cannons.big_cannons;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;

public class BigCannonBehavior {
    private StructureBlockInfo block = empty();

    private static StructureBlockInfo empty() { return new StructureBlockInfo(BlockPos.ZERO, Blocks.AIR.defaultBlockState(), null); }

    /** The loaded block: a charge, a shell, or air. */
    public StructureBlockInfo block() { return block; }

    /** Host: loads a charge or shell (its state and data, e.g. a cartridge's "Power") into this cannon block. */
    public void loadBlock(StructureBlockInfo info) { block = info; }

    public void removeBlock() { block = empty(); }
}
