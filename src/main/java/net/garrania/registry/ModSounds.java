/*
 * Registers the mod's two sound events. Each holder creates a variable range event, whose hearing
 * distance grows with the volume it is played at, keyed by GarraNia.id of its name.
 */
package net.garrania.registry;

import net.garrania.GarraNia;
import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModSounds {
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "create_ballistics");

    /**
     * Private helper; the same name is used both as the register key and for the event id, so the
     * two stay in step.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> register(String name) {
        return SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(GarraNia.id(name)));
    }

    public static final DeferredHolder<SoundEvent, SoundEvent> CANNON_ZOOM_IN = register("cannon_zoom_in");
    public static final DeferredHolder<SoundEvent, SoundEvent> DRONE_ENGINE   = register("drone_engine");

    public static void register(IEventBus modBus) { SOUNDS.register(modBus); }
}
