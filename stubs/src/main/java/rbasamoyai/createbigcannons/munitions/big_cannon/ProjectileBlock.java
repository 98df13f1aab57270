// Stand-in for CBC 5's rbasamoyai.createbigcannons.munitions.big_cannon.ProjectileBlock: a shell block that makes its projectile.
package rbasamoyai.createbigcannons.munitions.big_cannon;

import java.util.List;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;

public class ProjectileBlock<T extends AbstractBigCannonProjectile> extends Block {
    private final EntityType<? extends T> projectileType;

    public ProjectileBlock(Properties properties, EntityType<? extends T> projectileType) {
        super(properties);
        this.projectileType = projectileType;
    }

    /**
     * Both overloads ignore their second argument, where CBC's fuzed shells take their fuze from
     * it.
     */
    public T getProjectile(Level level, ItemStack stack) { return projectileType.create(level); }

    public T getProjectile(Level level, List<StructureBlockInfo> projectileBlocks) { return projectileType.create(level); }
}
