// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.platform.Window: only the GUI-scaled size.
package com.mojang.blaze3d.platform;

public final class Window {
    private final int guiWidth = 960, guiHeight = 540;

    public int getGuiScaledWidth() { return guiWidth; }

    public int getGuiScaledHeight() { return guiHeight; }
}
