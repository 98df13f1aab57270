/*
 * Trajectory preference enum with helpers to cycle it, build its language key and parse it
 * leniently.
 */
package net.garrania.ballistic;

import java.util.Locale;

/**
 * 计算板单次计算的弹道偏好：AUTO（自动）、FLAT（低伸）、HIGH（高抛）。
 */
public enum ArcMode {
    AUTO, FLAT, HIGH;

    /** 循环到下一项，用于操作面板的偏好按钮。 */
    public ArcMode next() {
        ArcMode[] values = values();
        // The modulo wraps the last value back to the first: HIGH has ordinal 2, (2 + 1) % 3 = 0,
        // giving AUTO.
        return values[(this.ordinal() + 1) % values.length];
    }

    public String langKey() {
        return "block.create_ballistics.mode." + name().toLowerCase(Locale.ROOT);
    }

    /** 容错解析：未知/空串回退 AUTO。 */
    public static ArcMode byName(String name) {
        for (ArcMode m : values()) {
            // Matching is exact and case-sensitive, so "flat" or null falls through to AUTO.
            if (m.name().equals(name)) {
                return m;
            }
        }
        return AUTO;
    }
}
