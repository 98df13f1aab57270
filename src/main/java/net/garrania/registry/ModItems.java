/*
 * Registers the artillery indicator, drone and monitor items in their own item register under
 * create_ballistics. This register is separate from the block item register in ModBlocks, so both
 * must be attached to the mod event bus.
 */
package net.garrania.registry;

import net.garrania.item.ArtilleryIndicatorItem;
import net.garrania.item.DroneItem;
import net.garrania.item.MonitorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModItems {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("create_ballistics");

    /**
     * The indicator and the monitor stack to one and show uncommon rarity, while the drone item
     * stacks to 64.
     */
    public static final DeferredItem<ArtilleryIndicatorItem> ARTILLERY_INDICATOR = ITEMS.register(
            "artillery_indicator",
            () -> new ArtilleryIndicatorItem(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON)));

    public static final DeferredItem<DroneItem> DRONE = ITEMS.register(
            "drone",
            () -> new DroneItem(new Item.Properties().stacksTo(64)));

    public static final DeferredItem<MonitorItem> MONITOR = ITEMS.register(
            "monitor",
            () -> new MonitorItem(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON)));

    public static void register(IEventBus modBus) { ITEMS.register(modBus); }
}
