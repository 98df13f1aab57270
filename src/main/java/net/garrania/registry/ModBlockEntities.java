/*
 * Registers the mod's three block entity types under the create_ballistics namespace, each tied to
 * its matching block from ModBlocks. Nothing is built until register attaches BLOCK_ENTITIES to
 * the mod event bus and the registry event runs the suppliers. The holders can be read with get
 * only after that. allTypes gathers the resolved types for code that needs all of them at once.
 */
package net.garrania.registry;

import java.util.Set;

import net.garrania.block.entity.FireControlComputerBlockEntity;
import net.garrania.block.entity.FireControlCoordinatorBlockEntity;
import net.garrania.block.entity.FireControlNodeBlockEntity;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "create_ballistics");

    /**
     * The supplier looks up the block only when the registry event runs, so the block must already
     * be registered by then; build(null) passes no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FireControlNodeBlockEntity>> FIRE_CONTROL_NODE =
            BLOCK_ENTITIES.register("fire_control_node",
                    () -> BlockEntityType.Builder.of(FireControlNodeBlockEntity::new,
                            ModBlocks.FIRE_CONTROL_NODE.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FireControlCoordinatorBlockEntity>> FIRE_CONTROL_COORDINATOR =
            BLOCK_ENTITIES.register("fire_control_coordinator",
                    () -> BlockEntityType.Builder.of(FireControlCoordinatorBlockEntity::new,
                            ModBlocks.FIRE_CONTROL_COORDINATOR.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FireControlComputerBlockEntity>> FIRE_CONTROL_COMPUTER =
            BLOCK_ENTITIES.register("fire_control_computer",
                    () -> BlockEntityType.Builder.of(FireControlComputerBlockEntity::new,
                            ModBlocks.FIRE_CONTROL_COMPUTER.get()).build(null));

    public static void register(IEventBus modBus) { BLOCK_ENTITIES.register(modBus); }

    /** All block entity types owned by this mod. */
    public static Set<BlockEntityType<?>> allTypes() {
        // Calls get on each holder, so this fails if used before registration; the result is an
        // immutable set.
        return Set.of(FIRE_CONTROL_NODE.get(), FIRE_CONTROL_COORDINATOR.get(), FIRE_CONTROL_COMPUTER.get());
    }
}
