/*
 * Keeps a UUID-keyed registry of client drones and, each client tick, makes sure every drone with
 * a running engine has a playing DroneEngineSound. It first drops removed drones and any sound the
 * sound manager no longer reports active. Then it starts a sound for each running drone that lacks
 * one, so a sound that ends restarts next tick.
 */
package net.garrania.client;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.garrania.client.sound.DroneEngineSound;
import net.garrania.entity.DroneEntity;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

@EventBusSubscriber(value = Dist.CLIENT, modid = "create_ballistics")
public final class DroneSoundHandler {
    private static final Map<UUID, DroneEntity> DRONES = new HashMap<>();
    private static final Map<UUID, DroneEngineSound> SOUNDS = new HashMap<>();

    private DroneSoundHandler() {}

    /**
     * Registering an already-present UUID replaces the earlier entity.
     */
    public static void register(DroneEntity drone) {
        DRONES.put(drone.getUUID(), drone);
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // With no level loaded, both maps are emptied so nothing from a left world is kept.
        if (mc.level == null) {
            DRONES.clear();
            SOUNDS.clear();
            return;
        }

        DRONES.entrySet().removeIf(entry -> entry.getValue().isRemoved());
        SOUNDS.entrySet().removeIf(entry -> !mc.getSoundManager().isActive(entry.getValue()));
        for (DroneEntity drone : DRONES.values()) {
            if (drone.engineRunning() && !SOUNDS.containsKey(drone.getUUID())) {
                DroneEngineSound sound = new DroneEngineSound(drone);
                mc.getSoundManager().play(sound);
                SOUNDS.put(drone.getUUID(), sound);
            }
        }
    }
}
