/*
 * Mod entry point. NeoForge builds it with the mod event bus, and the constructor hooks the
 * ShellChunkKeeper controller listener onto that bus, then passes the same bus to each registry
 * holder so their entries get registered. The static id helper builds resource locations under the
 * mod namespace.
 */
package net.garrania;

import net.garrania.cbc.ShellChunkKeeper;
import net.garrania.registry.ModBlockEntities;
import net.garrania.registry.ModBlocks;
import net.garrania.registry.ModCreativeTabs;
import net.garrania.registry.ModDataComponents;
import net.garrania.registry.ModEntities;
import net.garrania.registry.ModItems;
import net.garrania.registry.ModSounds;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 模组入口：注册事件监听与各注册表。 */
@Mod(GarraNia.MODID)
public class GarraNia {

    public static final String MODID = "create_ballistics";
    public static final Logger LOGGER = LoggerFactory.getLogger("GarraNia");

    public GarraNia(IEventBus modBus, ModContainer container) {
        // 注册区块保活控制器（见 cbc.ShellChunkKeeper）
        modBus.addListener(ShellChunkKeeper::registerController);
        ModBlocks.register(modBus);
        ModBlockEntities.register(modBus);
        ModItems.register(modBus);
        ModDataComponents.register(modBus);
        ModSounds.register(modBus);
        ModEntities.register(modBus);
        ModCreativeTabs.register(modBus);
    }

    public static ResourceLocation id(String path) {
        // For example, id("shell") yields create_ballistics:shell.
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }
}
