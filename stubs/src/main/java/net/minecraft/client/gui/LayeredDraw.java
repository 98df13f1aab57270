// Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.LayeredDraw: only the Layer interface.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;

public class LayeredDraw {
    public interface Layer {
        void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker);
    }
}
