// Stand-in for CBC 5's rbasamoyai.createbigcannons.cannons.big_cannons.material.BigCannonMaterialProperties: a barrel material's limits.
package rbasamoyai.createbigcannons.cannons.big_cannons.material;

public record BigCannonMaterialProperties(float minimumSpread, float spreadReductionPerBarrel, int maxSafePropellantStress,
                                          double minimumVelocityPerBarrel) {}
