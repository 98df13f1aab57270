// Stand-in for CBC 5's rbasamoyai.createbigcannons.cannons.big_cannons.breeches.BigCannonBreechStrengthHandler: breech strengths by block.
package rbasamoyai.createbigcannons.cannons.big_cannons.breeches;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.block.Block;

public class BigCannonBreechStrengthHandler {
    private static final Map<Block, Integer> STRENGTHS = new HashMap<>();

    /** Registration / host: the charges a breech withstands (CBC reads these from data). */
    public static void setStrength(Block breech, int strength) { STRENGTHS.put(breech, strength); }

    public static int getStrength(Block block, int defaultValue) { return STRENGTHS.getOrDefault(block, defaultValue); }
}
