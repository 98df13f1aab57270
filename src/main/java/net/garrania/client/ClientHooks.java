package net.garrania.client;

import net.garrania.client.screen.FireControlComputerScreen;
import net.garrania.client.screen.FireControlCoordinatorScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

/**
 * Opens the fire-control screens; kept in one client-only class so common code never
 * imports client classes.
 */
public final class ClientHooks {

    private ClientHooks() {}

    public static void openCoordinatorScreen(BlockPos pos) {
        Minecraft.getInstance().setScreen(new FireControlCoordinatorScreen(pos));
    }

    public static void openComputerScreen(BlockPos pos) {
        Minecraft.getInstance().setScreen(new FireControlComputerScreen(pos));
    }
}
