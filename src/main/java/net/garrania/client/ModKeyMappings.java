package net.garrania.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import org.lwjgl.glfw.GLFW;

/**
 * Registered keys. {@link #OPEN_INDICATOR} opens the artillery-indicator dialog; the {@code MOVE_*}
 * mappings steer a piloted drone.
 */
public final class ModKeyMappings {
    /** Shared category for every mod keybind. */
    public static final String CATEGORY = "key.categories.create_ballistics";

    /** Opens the indicator dialog. Default H. Polled in the client-tick handler. */
    public static final KeyMapping OPEN_INDICATOR = new KeyMapping("key.create_ballistics.open_indicator",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_H, CATEGORY);

    /** Drone-piloting movement (W/S = forward/back, A/D = left/right, Space/LShift = up/down). */
    public static final KeyMapping MOVE_FORWARD = droneKey("move_forward", GLFW.GLFW_KEY_W);
    public static final KeyMapping MOVE_BACK = droneKey("move_back", GLFW.GLFW_KEY_S);
    public static final KeyMapping MOVE_LEFT = droneKey("move_left", GLFW.GLFW_KEY_A);
    public static final KeyMapping MOVE_RIGHT = droneKey("move_right", GLFW.GLFW_KEY_D);
    public static final KeyMapping MOVE_UP = droneKey("move_up", GLFW.GLFW_KEY_SPACE);
    public static final KeyMapping MOVE_DOWN = droneKey("move_down", GLFW.GLFW_KEY_LEFT_SHIFT);

    private static KeyMapping droneKey(String id, int key) {
        return new KeyMapping("key.create_ballistics." + id, KeyConflictContext.IN_GAME,
                InputConstants.Type.KEYSYM, key, CATEGORY);
    }

    private ModKeyMappings() {
    }

    /** Localized name of the indicator key, live with the current binding. */
    public static String openIndicatorKeyName() {
        return OPEN_INDICATOR.getTranslatedKeyMessage().getString();
    }
}
