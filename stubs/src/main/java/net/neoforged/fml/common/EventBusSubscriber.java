// Stand-in for NeoForge 21.1's net.neoforged.fml.common.EventBusSubscriber (see fml.javafmlmod.AutomaticEventSubscriber).
package net.neoforged.fml.common;

import java.lang.annotation.*;
import net.neoforged.api.distmarker.Dist;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EventBusSubscriber {
    String modid() default "";

    Dist[] value() default {Dist.CLIENT, Dist.DEDICATED_SERVER};

    /** The bus every listener of the class goes on: the game bus (NeoForge.EVENT_BUS) or the mod's own. */
    Bus bus() default Bus.GAME;

    enum Bus { GAME, MOD }
}
