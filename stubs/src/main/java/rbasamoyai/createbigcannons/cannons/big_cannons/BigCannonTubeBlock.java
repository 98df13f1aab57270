// Stand-in for CBC 5's rbasamoyai.createbigcannons.cannons.big_cannons.BigCannonTubeBlock: a barrel or chamber block
// (with CBC:AT's bore physics, which that mod's mixin adds to CBC's cannon blocks).
package rbasamoyai.createbigcannons.cannons.big_cannons;

import com.dsvv.cbcat.base.IBigCannonBlockPhysics;
import com.simibubi.create.foundation.block.IBE;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import rbasamoyai.createbigcannons.cannons.big_cannons.material.BigCannonMaterial;
import rbasamoyai.createbigcannons.index.CBCBlocks;

public class BigCannonTubeBlock extends Block implements BigCannonBlock, IBE<BigCannonBlockEntity>, IBigCannonBlockPhysics {
    private final BigCannonMaterial material;

    public BigCannonTubeBlock(Properties properties, BigCannonMaterial material) {
        super(properties);
        this.material = material;
    }

    @Override
    public BigCannonMaterial getCannonMaterial() { return material; }

    /** A tenth of the material's minimum velocity per barrel is lost in each block. */
    @Override
    public float getFriction() { return (float) material.properties().minimumVelocityPerBarrel() * 0.1f; }

    @Override
    public Class<BigCannonBlockEntity> getBlockEntityClass() { return BigCannonBlockEntity.class; }

    @Override
    public BlockEntityType<? extends BigCannonBlockEntity> getBlockEntityType() { return CBCBlocks.CANNON_BE; }
}
