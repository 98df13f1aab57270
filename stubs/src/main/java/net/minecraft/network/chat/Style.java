// Stand-in for Minecraft 1.21.1's net.minecraft.network.chat.Style: the formats applied to a component (kept, not rendered).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import java.util.ArrayList;
import java.util.List;

public final class Style {
    public static final Style EMPTY = new Style(List.of());
    private final List<ChatFormatting> formats;

    private Style(List<ChatFormatting> formats) { this.formats = formats; }

    public Style applyFormat(ChatFormatting f) {
        List<ChatFormatting> l = new ArrayList<>(formats);
        l.add(f);
        return new Style(List.copyOf(l));
    }

    @Override public String toString() { return "Style" + formats; }
}
