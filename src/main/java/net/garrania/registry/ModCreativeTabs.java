/*
 * Defines one creative mode tab that lists the mod's six items, taking three block items from
 * ModBlocks and three items from ModItems. Its title comes from a translation key and its icon is
 * the computer block item.
 */
package net.garrania.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "create_ballistics");

    /**
     * The icon and the item list are suppliers run after items exist, and the order of the
     * out.accept calls sets the order shown in the tab.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN = TABS.register("main",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.create_ballistics"))
                    .icon(() -> new ItemStack(ModBlocks.FIRE_CONTROL_COMPUTER_ITEM.get()))
                    .displayItems((p, out) -> {
                        out.accept(ModBlocks.FIRE_CONTROL_COMPUTER_ITEM.get());
                        out.accept(ModBlocks.FIRE_CONTROL_COORDINATOR_ITEM.get());
                        out.accept(ModBlocks.FIRE_CONTROL_NODE_ITEM.get());
                        out.accept(ModItems.ARTILLERY_INDICATOR.get());
                        out.accept(ModItems.MONITOR.get());
                        out.accept(ModItems.DRONE.get());
                    })
                    .build());

    public static void register(IEventBus modBus) { TABS.register(modBus); }
}
