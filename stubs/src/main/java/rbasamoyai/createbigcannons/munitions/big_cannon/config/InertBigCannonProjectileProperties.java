// Stand-in for CBC 5's rbasamoyai.createbigcannons.munitions.big_cannon.config.InertBigCannonProjectileProperties: an inert shot's data.
package rbasamoyai.createbigcannons.munitions.big_cannon.config;

import rbasamoyai.createbigcannons.munitions.config.components.BallisticPropertiesComponent;
import rbasamoyai.createbigcannons.munitions.config.components.BigCannonProjectilePropertiesComponent;

public record InertBigCannonProjectileProperties(BallisticPropertiesComponent ballistics,
                                                 BigCannonProjectilePropertiesComponent bigCannonProperties) {}
