// Stand-in for Minecraft 1.21.1's net.minecraft.client.Minecraft: the single client with host-driven tick.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public final Options options = new Options();
    public final MouseHandler mouseHandler = new MouseHandler(this);
    public final Font font = new Font();
    public final GameRenderer gameRenderer = new GameRenderer();
    private final Window window = new Window();
    private final SoundManager soundManager = new SoundManager();
    private final ClientPacketListener connection = new ClientPacketListener();
    private MinecraftServer server;

    public static Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    public void setScreen(Screen screen) {
        Screen old = this.screen;
        if (old != null && old != screen) old.removed();
        this.screen = screen;
        if (screen != null) screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    public Window getWindow() { return window; }

    public SoundManager getSoundManager() { return soundManager; }

    /** The connection to the integrated server (null without one); carries the server's simulation distance. */
    public ClientPacketListener getConnection() {
        // Unlike Minecraft, where the connection follows the local player, this returns null
        // whenever no integrated server is set, and each call copies the server's simulation
        // distance onto the connection.
        if (server == null) return null;
        connection.serverSimulationDistance = server.getPlayerList().getSimulationDistance();
        return connection;
    }

    public MinecraftServer getSingleplayerServer() { return server; }

    /** Host: the integrated server this client plays on. */
    public void setSingleplayerServer(MinecraftServer server) { this.server = server; }

    /** Host: one client tick (tick events, screen, client level, local player, sounds). */
    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (screen != null) screen.tick();
        if (level != null) level.tick();
        if (player != null) player.tick();
        soundManager.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }
}
