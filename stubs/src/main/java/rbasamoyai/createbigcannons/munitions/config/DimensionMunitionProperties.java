// Stand-in for CBC 5's rbasamoyai.createbigcannons.munitions.config.DimensionMunitionProperties: a dimension's flight multipliers.
package rbasamoyai.createbigcannons.munitions.config;

public record DimensionMunitionProperties(double gravityMultiplier, double dragMultiplier) {
    public static final DimensionMunitionProperties DEFAULT = new DimensionMunitionProperties(1, 1);
}
