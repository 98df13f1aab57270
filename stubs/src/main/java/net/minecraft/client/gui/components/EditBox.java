// Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.components.EditBox: typing appends, Backspace deletes.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private Component hint;
    private boolean bordered = true;
    private int maxLength = 32;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setValue(String text) { value = text.length() > maxLength ? text.substring(0, maxLength) : text; }

    public String getValue() { return value; }

    public void setHint(Component hint) { this.hint = hint; }

    public void setBordered(boolean bordered) { this.bordered = bordered; }

    public void setMaxLength(int length) {
        maxLength = length;
        setValue(value);
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        if (!isFocused() || !visible || c < ' ' || c == 127) return false;
        // Text always goes at the end, as there is no cursor or selection; Minecraft's EditBox
        // inserts at the cursor.
        setValue(value + c);
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!isFocused() || !visible || keyCode != 259) return false;
        if (!value.isEmpty()) value = value.substring(0, value.length() - 1);
        return true;
    }

    // Draws the value, or the hint while empty and unfocused.
    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int tx = bordered ? getX() + 4 : getX(), ty = bordered ? getY() + (height - 8) / 2 : getY();
        if (value.isEmpty() && !isFocused() && hint != null) guiGraphics.drawString(font, hint, tx, ty, 0xFF707070);
        else guiGraphics.drawString(font, value, tx, ty, 0xFFE0E0E0);
    }
}
