// Stand-in for Minecraft 1.21.1's net.minecraft.ChatFormatting: the text colours create_ballistics uses.
package net.minecraft;

public enum ChatFormatting {
    DARK_GRAY('8'), GRAY('7'), RED('c'), GREEN('a'), AQUA('b'), GOLD('6');

    private final char code;

    ChatFormatting(char code) { this.code = code; }

    @Override public String toString() { return "\u00a7" + code; }
}
