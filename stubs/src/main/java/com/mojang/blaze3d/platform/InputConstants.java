// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.platform.InputConstants: key types and keys, no GLFW.
package com.mojang.blaze3d.platform;

import net.minecraft.network.chat.Component;

public class InputConstants {
    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        public Key getOrCreate(int value) { return new Key(this, value); }
    }

    public static final class Key {
        private final Type type;
        private final int value;

        Key(Type type, int value) { this.type = type; this.value = value; }

        public Type getType() { return type; }

        public int getValue() { return value; }

        // The key's display name: the character for printable keys, else a short name.
        public Component getDisplayName() {
            String s = type == Type.MOUSE ? "Button " + (value + 1)
                    : value == 32 ? "Space" : value == 340 ? "Left Shift"
                    : value > 32 && value < 127 ? String.valueOf((char) value) : "Key " + value;
            return Component.literal(s);
        }
    }
}
