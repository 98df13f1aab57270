// Stand-in for CBC 5's rbasamoyai.createbigcannons.cannons.big_cannons.material.BigCannonMaterial: the five barrel materials.
package rbasamoyai.createbigcannons.cannons.big_cannons.material;

import net.minecraft.resources.ResourceLocation;

public record BigCannonMaterial(ResourceLocation name, BigCannonMaterialProperties properties) {
    public static final BigCannonMaterial LOG = of("log", 2.0f, 0.5f, 2, 2.0);
    public static final BigCannonMaterial CAST_IRON = of("cast_iron", 1.0f, 0.5f, 3, 1.0);
    public static final BigCannonMaterial BRONZE = of("bronze", 0.5f, 0.5f, 4, 1.0);
    public static final BigCannonMaterial STEEL = of("steel", 0.25f, 0.25f, 6, 0.5);
    public static final BigCannonMaterial NETHERSTEEL = of("nethersteel", 0.0f, 0.25f, 8, 0.5);

    private static BigCannonMaterial of(String id, float minSpread, float spreadReduction, int maxStress, double minVelocityPerBarrel) {
        return new BigCannonMaterial(ResourceLocation.fromNamespaceAndPath("createbigcannons", id),
            new BigCannonMaterialProperties(minSpread, spreadReduction, maxStress, minVelocityPerBarrel));
    }
}
