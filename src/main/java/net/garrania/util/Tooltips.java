/*
 * Turns one translated string into tooltip lines.
 */
package net.garrania.util;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class Tooltips {
    private Tooltips() {}

    /** Adds the translated text as one tooltip line per newline-separated part. */
    public static void addLines(List<Component> tooltip, String langKey, ChatFormatting style,
                                Object... args) {
        String expanded = Component.translatable(langKey, args).getString();
        // The translation is resolved with its arguments first, then split. The -1 limit keeps
        // empty parts, so "a\n\nb" gives three lines with a blank one in the middle, and a
        // trailing newline adds an empty last line.
        for (String line : expanded.split("\n", -1)) {
            MutableComponent component = Component.literal(line);
            // A null style adds the line unstyled.
            tooltip.add(style == null ? component : component.withStyle(style));
        }
    }
}
