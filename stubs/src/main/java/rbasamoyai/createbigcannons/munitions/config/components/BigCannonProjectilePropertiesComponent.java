// Stand-in for CBC 5's rbasamoyai.createbigcannons.munitions.config.components.BigCannonProjectilePropertiesComponent.
package rbasamoyai.createbigcannons.munitions.config.components;

public record BigCannonProjectilePropertiesComponent(float addedChargePower) {}
