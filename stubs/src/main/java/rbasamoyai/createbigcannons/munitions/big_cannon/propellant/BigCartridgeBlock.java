// Stand-in for CBC 5's rbasamoyai.createbigcannons.munitions.big_cannon.propellant.BigCartridgeBlock: a cartridge with a power level.
package rbasamoyai.createbigcannons.munitions.big_cannon.propellant;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;

/** The power level (0..4) is the loaded block's data "Power"; each level is one unit of charge power. */
public class BigCartridgeBlock extends Block implements BigCannonPropellantBlock {
    public BigCartridgeBlock(Properties properties) { super(properties); }

    public static int getPowerFromData(StructureBlockInfo info) { return info.nbt() == null ? 0 : info.nbt().getInt("Power"); }

    public int getMaximumPowerLevels() { return 4; }

    @Override
    public float getChargePower(StructureBlockInfo data) { return getPowerFromData(data); }

    @Override
    public float getSpread(StructureBlockInfo data) { return getPowerFromData(data) * 0.25f; }

    @Override
    public ItemStack getExtractedItem(StructureBlockInfo info, HolderLookup.Provider registries) { return new ItemStack(this); }
}
