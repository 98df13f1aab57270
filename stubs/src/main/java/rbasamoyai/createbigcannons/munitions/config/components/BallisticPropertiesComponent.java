// Stand-in for CBC 5's rbasamoyai.createbigcannons.munitions.config.components.BallisticPropertiesComponent: flight constants.
package rbasamoyai.createbigcannons.munitions.config.components;

/** gravity: blocks/tick^2 (negative = down); drag: per tick, times |v| (and |v| again when quadratic). */
public record BallisticPropertiesComponent(double gravity, double drag, boolean isQuadraticDrag) {}
