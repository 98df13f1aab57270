/*
 * Button that draws only its centred label, in one of three colours chosen by its active and
 * hover-or-focus state.
 */
package net.garrania.client.screen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * A button drawn straight onto the computer panel: only its centred label, greyed while inactive.
 */
public class PanelButton extends Button {
    private static final int LABEL = 0xFFF2F2F2;
    private static final int LABEL_HOVER = 0xFFFFD75E;
    private static final int LABEL_DISABLED = 0xFF6E6E78;

    public PanelButton(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message, onPress, DEFAULT_NARRATION);
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Inactive takes priority over hover, so a disabled button never shows the hover colour.
        int color = !active ? LABEL_DISABLED : isHoveredOrFocused() ? LABEL_HOVER : LABEL;
        // The label's top sits at (height − 8) / 2 to centre an 8-pixel line; a 20-high button
        // puts it 6 down.
        graphics.drawCenteredString(Minecraft.getInstance().font, getMessage(),
                getX() + getWidth() / 2, getY() + (getHeight() - 8) / 2, color);
    }
}
