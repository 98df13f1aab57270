// Stand-in for CBC 5's rbasamoyai.createbigcannons.munitions.big_cannon.FuzedBigCannonProjectile: a fuzed shell (the HE shell here).
package rbasamoyai.createbigcannons.munitions.big_cannon;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import rbasamoyai.createbigcannons.index.CBCMunitionPropertiesHandlers;
import rbasamoyai.createbigcannons.munitions.config.components.BallisticPropertiesComponent;
import rbasamoyai.createbigcannons.munitions.config.components.BigCannonProjectilePropertiesComponent;

public class FuzedBigCannonProjectile extends AbstractBigCannonProjectile {
    public FuzedBigCannonProjectile(EntityType<? extends FuzedBigCannonProjectile> type, Level level) { super(type, level); }

    @Override
    protected BallisticPropertiesComponent getBallisticProperties() {
        return CBCMunitionPropertiesHandlers.COMMON_SHELL_BIG_CANNON_PROJECTILE.getPropertiesOf(this).ballistics();
    }

    @Override
    protected BigCannonProjectilePropertiesComponent getBigCannonProjectileProperties() {
        return CBCMunitionPropertiesHandlers.COMMON_SHELL_BIG_CANNON_PROJECTILE.getPropertiesOf(this).bigCannonProperties();
    }
}
