// Stand-in for CBC 5's rbasamoyai.createbigcannons.cannons.big_cannons.BigCannonBlockEntity: a barrel or chamber's block entity.
package rbasamoyai.createbigcannons.cannons.big_cannons;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The loaded block is kept in memory only, where CBC saves it.
 */
public class BigCannonBlockEntity extends SmartBlockEntity implements IBigCannonBlockEntity {
    private final BigCannonBehavior behavior = new BigCannonBehavior();

    public BigCannonBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }

    @Override
    public BigCannonBehavior cannonBehavior() { return behavior; }
}
