/*
 * Declares the three fire control blocks and a block item for each, kept in two deferred registers
 * under the create_ballistics namespace. Each block is built from the shared metal properties, and
 * each item is tied to its block holder and registered under the same name. register must attach
 * both registers to the mod event bus. The block entity types in ModBlockEntities and the tab in
 * ModCreativeTabs read these holders.
 */
package net.garrania.registry;

import net.garrania.block.FireControlComputerBlock;
import net.garrania.block.FireControlCoordinatorBlock;
import net.garrania.block.FireControlNodeBlock;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModBlocks {
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("create_ballistics");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("create_ballistics");

    /**
     * Builds a fresh properties object on each call, so no two blocks share one. Strength 1.5 sets
     * both hardness and blast resistance, and the block drops nothing unless broken with the right
     * tool.
     */
    private static BlockBehaviour.Properties metal() {
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.METAL)
                .sound(SoundType.METAL)
                .strength(1.5f)
                .requiresCorrectToolForDrops();
    }

    public static final DeferredBlock<FireControlNodeBlock> FIRE_CONTROL_NODE =
            BLOCKS.register("fire_control_node", () -> new FireControlNodeBlock(metal()));
    public static final DeferredItem<BlockItem> FIRE_CONTROL_NODE_ITEM =
            ITEMS.registerSimpleBlockItem("fire_control_node", FIRE_CONTROL_NODE, new Item.Properties().stacksTo(64));

    public static final DeferredBlock<FireControlCoordinatorBlock> FIRE_CONTROL_COORDINATOR =
            BLOCKS.register("fire_control_coordinator", () -> new FireControlCoordinatorBlock(metal()));
    public static final DeferredItem<BlockItem> FIRE_CONTROL_COORDINATOR_ITEM =
            ITEMS.registerSimpleBlockItem("fire_control_coordinator", FIRE_CONTROL_COORDINATOR, new Item.Properties().stacksTo(64));

    public static final DeferredBlock<FireControlComputerBlock> FIRE_CONTROL_COMPUTER =
            BLOCKS.register("fire_control_computer", () -> new FireControlComputerBlock(metal()));
    public static final DeferredItem<BlockItem> FIRE_CONTROL_COMPUTER_ITEM =
            ITEMS.registerSimpleBlockItem("fire_control_computer", FIRE_CONTROL_COMPUTER, new Item.Properties().stacksTo(64));

    /**
     * Both registers must be attached; leaving out ITEMS would leave the blocks with no items.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
    }
}
