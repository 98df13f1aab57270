// Stand-in for CBC:AT's com.dsvv.cbcat.cartridge.IProjectileCartridgeBlock: a shell block carrying its own propellant.
package com.dsvv.cbcat.cartridge;

import java.util.List;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import rbasamoyai.createbigcannons.munitions.big_cannon.AbstractBigCannonProjectile;

public interface IProjectileCartridgeBlock {
    boolean allowsMultipleCharges();

    AbstractBigCannonProjectile getProjectile(Level level, List<StructureTemplate.StructureBlockInfo> blocks);

    /** Charge power of the propellant this cartridge holds. */
    float getChargePower(StructureTemplate.StructureBlockInfo info);
}
