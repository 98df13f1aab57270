/*
 * Registers the drone entity type under the create_ballistics namespace; it is built only once
 * register attaches ENTITIES to the mod event bus.
 */
package net.garrania.registry;

import net.garrania.entity.DroneEntity;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModEntities {
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "create_ballistics");

    /**
     * The hitbox is 0.4 wide and 0.25 tall. Clients within 32 chunks track the drone, and its
     * position updates go out every tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DroneEntity>> DRONE = ENTITIES.register(
            "drone",
            () -> EntityType.Builder.<DroneEntity>of(DroneEntity::new, MobCategory.MISC)
                    .sized(0.4f, 0.25f)
                    .clientTrackingRange(32)
                    .updateInterval(1)
                    .build("drone"));

    public static void register(IEventBus modBus) { ENTITIES.register(modBus); }
}
