// Stand-in for CBC 5's rbasamoyai.createbigcannons.munitions.config.components.ExplosionPropertiesComponent: a shell's blast.
package rbasamoyai.createbigcannons.munitions.config.components;

public record ExplosionPropertiesComponent(float blockDamagePower) {}
