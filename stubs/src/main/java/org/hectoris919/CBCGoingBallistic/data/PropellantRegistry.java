// Stand-in for Going Ballistic's org.hectoris919.CBCGoingBallistic.data.PropellantRegistry: propellant data per item id.
package org.hectoris919.CBCGoingBallistic.data;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import org.hectoris919.CBCGoingBallistic.data.PropellantProperties.PropellantKind;

public final class PropellantRegistry {
    private static final Map<ResourceLocation, PropellantProperties> BY_ITEM = new HashMap<>();

    static {
        register(ResourceLocation.fromNamespaceAndPath("createbigcannons", "powder_charge"),
                new PropellantProperties(PropellantKind.BIG_CANNON_CHARGE, 0, 0, 1.0));
        register(ResourceLocation.fromNamespaceAndPath("createbigcannons", "big_cartridge"),
                new PropellantProperties(PropellantKind.BIG_CANNON_CARTRIDGE, 200.0, 1.0, 1.0)); // a full cartridge: two charges' powder in one block
    }

    private PropellantRegistry() {}

    /** Host (or datapack): sets the data of a propellant item. */
    public static void register(ResourceLocation item, PropellantProperties properties) {
        BY_ITEM.put(item, properties);
    }

    public static Optional<PropellantProperties> get(ItemStack stack, HolderLookup.Provider registries) {
        return stack.isEmpty() ? Optional.empty() : get(BuiltInRegistries.ITEM.getKey(stack.getItem()));
    }

    public static Optional<PropellantProperties> get(ResourceLocation item) {
        return Optional.ofNullable(item == null ? null : BY_ITEM.get(item));
    }
}
