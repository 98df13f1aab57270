/*
 * Registers the mod's data components under the create_ballistics namespace through one deferred
 * register. register(IEventBus) must attach that register to the mod bus before any holder can be
 * read. Each component has a persistent codec and a stream codec, so its value is both saved and
 * synced to clients.
 */
package net.garrania.registry;

import com.mojang.serialization.Codec;

import java.util.List;
import java.util.UUID;
import java.util.function.UnaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModDataComponents {
    /**
     * This field must stay above the holder fields, because static fields initialise in order and
     * every holder is added through it.
     */
    public static final DeferredRegister.DataComponents COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "create_ballistics");

    private static <T> DeferredHolder<DataComponentType<?>, DataComponentType<T>> register(
            String name, UnaryOperator<DataComponentType.Builder<T>> builder) {
        // builder receives a fresh DataComponentType builder and returns it configured; the
        // register builds and registers the result under name.
        return COMPONENTS.registerComponentType(name, builder);
    }

    /**
     * Each single-position component uses BlockPos.CODEC for saving and BlockPos.STREAM_CODEC for
     * syncing.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<BlockPos>> LAST_TARGET = register(
            "last_target", b -> b.persistent(BlockPos.CODEC).networkSynchronized(BlockPos.STREAM_CODEC));
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<BlockPos>> BOUND_COMPUTER = register(
            "bound_computer", b -> b.persistent(BlockPos.CODEC).networkSynchronized(BlockPos.STREAM_CODEC));
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<UUID>> INDICATOR_ID = register(
            "indicator_id", b -> b.persistent(UUIDUtil.CODEC).networkSynchronized(UUIDUtil.STREAM_CODEC));
    /**
     * A list uses the list form of each codec: CODEC.listOf() for saving and the list-wrapped
     * stream codec for syncing.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<List<BlockPos>>> MIRROR_COORDINATORS = register(
            "mirror_coordinators", b -> b.persistent(BlockPos.CODEC.listOf())
                    .networkSynchronized(BlockPos.STREAM_CODEC.apply(ByteBufCodecs.list())));
    /**
     * VAR_INT writes small non-negative values in fewer bytes than a fixed four-byte int.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> MIRROR_CANNON_COUNT = register(
            "mirror_cannon_count", b -> b.persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT));
    /**
     * Modes are stored as plain strings, so any text round-trips; nothing here limits them to
     * known names.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> MIRROR_ARC_MODE = register(
            "mirror_arc_mode", b -> b.persistent(Codec.STRING).networkSynchronized(ByteBufCodecs.STRING_UTF8));
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> MIRROR_FIRE_MODE = register(
            "mirror_fire_mode", b -> b.persistent(Codec.STRING).networkSynchronized(ByteBufCodecs.STRING_UTF8));
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> MIRROR_PARAM = register(
            "mirror_param", b -> b.persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT));
    /**
     * Holds a whole compound tag, which is saved and synced as one unit without any schema checks
     * here.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<CompoundTag>> STAGE = register(
            "stage", b -> b.persistent(CompoundTag.CODEC).networkSynchronized(ByteBufCodecs.COMPOUND_TAG));
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<UUID>> LINKED_DRONE = register(
            "linked_drone", b -> b.persistent(UUIDUtil.CODEC).networkSynchronized(UUIDUtil.STREAM_CODEC));
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> MONITOR_USING = register(
            "monitor_using", b -> b.persistent(Codec.BOOL).networkSynchronized(ByteBufCodecs.BOOL));

    /**
     * Call this once with the mod event bus during setup; until then none of the component types
     * exist.
     */
    public static void register(IEventBus modBus) { COMPONENTS.register(modBus); }
}
