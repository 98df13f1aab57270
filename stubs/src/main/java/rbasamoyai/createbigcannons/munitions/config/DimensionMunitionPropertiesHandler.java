// Stand-in for CBC 5's rbasamoyai.createbigcannons.munitions.config.DimensionMunitionPropertiesHandler: multipliers per level.
package rbasamoyai.createbigcannons.munitions.config;

import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.world.level.Level;

public class DimensionMunitionPropertiesHandler {
    private static final Map<Level, DimensionMunitionProperties> BY_LEVEL = new WeakHashMap<>();

    /** Host: the multipliers of a level (CBC reads them per dimension from data). */
    public static void setProperties(Level level, DimensionMunitionProperties properties) { BY_LEVEL.put(level, properties); }

    public static DimensionMunitionProperties getProperties(Level level) {
        return BY_LEVEL.getOrDefault(level, DimensionMunitionProperties.DEFAULT);
    }
}
