// Stand-in for CBC:AT's com.dsvv.cbcat.base.CustomPropellantContext: muzzle velocity from the charges and barrel fed in.
package com.dsvv.cbcat.base;

import com.dsvv.cbcat.cartridge.IProjectileCartridgeBlock;
import net.minecraft.core.Direction;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import rbasamoyai.createbigcannons.munitions.big_cannon.propellant.BigCannonPropellantBlock;

/**
 * The gas of the charges expands along the bore: v = chargesUsed * sqrt(log2(barrel blocks / propellant blocks)),
 * less the friction of every barrel block; a single-charge cartridge combined with other charges fails (0).
 */
public class CustomPropellantContext {
    public float chargesUsed;
    private int propellantBlocks;
    private boolean singleChargeCartridge;
    private int barrelBlocks;
    private double friction;

    public void addPropellant(IProjectileCartridgeBlock cartridge, StructureTemplate.StructureBlockInfo info, Direction dir) {
        chargesUsed += Math.max(0f, cartridge.getChargePower(info));
        singleChargeCartridge |= !cartridge.allowsMultipleCharges();
        propellantBlocks++;
    }

    public void addPropellant(BigCannonPropellantBlock propellant, StructureTemplate.StructureBlockInfo info, Direction dir) {
        chargesUsed += Math.max(0f, propellant.getChargePower(info));
        propellantBlocks++;
    }

    public void addBarrel(IBigCannonBlockPhysics barrel) {
        barrelBlocks++;
        friction += barrel.getFriction();
    }

    public boolean isDoomedToFail() {
        return singleChargeCartridge && propellantBlocks > 1;
    }

    public double getVelocity() {
        if (isDoomedToFail() || chargesUsed <= 0f || propellantBlocks == 0 || barrelBlocks <= propellantBlocks) return 0.0;
        double v = chargesUsed * Math.sqrt(Math.log((double) barrelBlocks / propellantBlocks) / Math.log(2.0)) - friction;
        return Math.max(0.0, v);
    }
}
