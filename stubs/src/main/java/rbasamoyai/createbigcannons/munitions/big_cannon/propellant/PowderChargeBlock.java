// Stand-in for CBC 5's rbasamoyai.createbigcannons.munitions.big_cannon.propellant.PowderChargeBlock: one powder charge (power 2).
package rbasamoyai.createbigcannons.munitions.big_cannon.propellant;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;

/**
 * Power and spread are fixed here, where CBC reads both from configurable propellant properties.
 */
public class PowderChargeBlock extends Block implements BigCannonPropellantBlock {
    public PowderChargeBlock(Properties properties) { super(properties); }

    @Override
    public float getChargePower(StructureBlockInfo data) { return 2; }

    @Override
    public float getSpread(StructureBlockInfo data) { return 0.5f; }

    @Override
    public ItemStack getExtractedItem(StructureBlockInfo info, HolderLookup.Provider registries) { return new ItemStack(this); }
}
