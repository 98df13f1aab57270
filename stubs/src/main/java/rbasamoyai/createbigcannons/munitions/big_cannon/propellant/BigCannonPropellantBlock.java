// Stand-in for CBC 5's rbasamoyai.createbigcannons.munitions.big_cannon.propellant.BigCannonPropellantBlock: a loadable charge.
package rbasamoyai.createbigcannons.munitions.big_cannon.propellant;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;

public interface BigCannonPropellantBlock {
    float getChargePower(StructureBlockInfo data);

    float getSpread(StructureBlockInfo data);

    /** The item taken back out of the cannon. */
    ItemStack getExtractedItem(StructureBlockInfo info, HolderLookup.Provider registries);
}
