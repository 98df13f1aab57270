// Stand-in for CBC 5's rbasamoyai.createbigcannons.munitions.big_cannon.config.BigCannonCommonShellProperties: a fuzed shell's data.
package rbasamoyai.createbigcannons.munitions.big_cannon.config;

import rbasamoyai.createbigcannons.munitions.config.components.BallisticPropertiesComponent;
import rbasamoyai.createbigcannons.munitions.config.components.BigCannonProjectilePropertiesComponent;
import rbasamoyai.createbigcannons.munitions.config.components.ExplosionPropertiesComponent;

public record BigCannonCommonShellProperties(BallisticPropertiesComponent ballistics,
                                             BigCannonProjectilePropertiesComponent bigCannonProperties,
                                             ExplosionPropertiesComponent explosion) {}
