// Stand-in for Minecraft 1.21.1's net.minecraft.client.KeyMapping (NeoForge constructor): down state and queued clicks.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.settings.IKeyConflictContext;

public class KeyMapping {
    private final String name;
    private final InputConstants.Key key;
    private boolean down;
    private int clickCount;

    /**
     * Context and category are ignored here, whereas Minecraft's constructor also records the
     * mapping in a static table.
     */
    public KeyMapping(String description, IKeyConflictContext context, InputConstants.Type type, int keyCode, String category) {
        this.name = description;
        this.key = type.getOrCreate(keyCode);
    }

    public String getName() { return name; }

    public boolean isDown() { return down; }

    /** Host: holds or releases the key. */
    public void setDown(boolean down) { this.down = down; }

    /** Host: queues one press, drained by consumeClick(). */
    public void click() { clickCount++; }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean matches(int keyCode, int scanCode) {
        return key.getType() == InputConstants.Type.SCANCODE ? key.getValue() == scanCode
                : key.getType() == InputConstants.Type.KEYSYM && key.getValue() == keyCode;
    }

    public Component getTranslatedKeyMessage() { return key.getDisplayName(); }
}
