package net.garrania.util;

import java.util.Locale;

import net.minecraft.network.chat.Component;

public final class Texts {
    private Texts() {}

    /** The translated text, or the key's last segment when no translation exists. */
    public static String translatedOrShort(String langKey) {
        if (langKey == null || langKey.isEmpty()) return "";
        String s = Component.translatable(langKey).getString();
        return s.equals(langKey) ? shortName(langKey) : s;
    }

    /** A translatable readout, already including the short-key fallback. */
    public static Component of(String langKey) {
        return Component.literal(translatedOrShort(langKey));
    }

    public static String shortName(String langKey) {
        int dot = langKey.lastIndexOf('.');
        return dot >= 0 ? langKey.substring(dot + 1) : langKey;
    }

    /** Locale-stable numbers, so a comma-decimal system locale cannot corrupt readouts. */
    public static String num(String pattern, double value) {
        return String.format(Locale.ROOT, pattern, value);
    }

    /** No decimals when within 0.05 of a whole number, one decimal otherwise. */
    public static String deg(double value) {
        return Math.abs(value - Math.round(value)) < 0.05 ? num("%.0f", value) : num("%.1f", value);
    }
}
