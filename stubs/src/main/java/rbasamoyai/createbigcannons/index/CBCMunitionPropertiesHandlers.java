// Stand-in for CBC 5's rbasamoyai.createbigcannons.index.CBCMunitionPropertiesHandlers: munition data by entity type.
package rbasamoyai.createbigcannons.index;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import rbasamoyai.createbigcannons.munitions.big_cannon.AbstractBigCannonProjectile;
import rbasamoyai.createbigcannons.munitions.big_cannon.FuzedBigCannonProjectile;
import rbasamoyai.createbigcannons.munitions.big_cannon.config.BigCannonCommonShellProperties;
import rbasamoyai.createbigcannons.munitions.big_cannon.config.InertBigCannonProjectileProperties;

public class CBCMunitionPropertiesHandlers {
    public static final Handler<FuzedBigCannonProjectile, BigCannonCommonShellProperties> COMMON_SHELL_BIG_CANNON_PROJECTILE = new Handler<>();
    public static final Handler<AbstractBigCannonProjectile, InertBigCannonProjectileProperties> INERT_BIG_CANNON_PROJECTILE = new Handler<>();

    public static class Handler<E extends Entity, P> {
        private final Map<EntityType<?>, P> byType = new HashMap<>();

        /** Registration / host: the properties of a projectile type (CBC reads them from data). */
        public void setProperties(EntityType<?> type, P properties) { byType.put(type, properties); }

        public P getPropertiesOf(E entity) { return byType.get(entity.getType()); }
    }
}
