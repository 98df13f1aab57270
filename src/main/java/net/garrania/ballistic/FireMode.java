/*
 * Salvo mode enum. It cycles in declaration order, builds language keys and parses names
 * leniently, falling back to SALVO.
 */
package net.garrania.ballistic;

import java.util.Locale;

/**
 * 齐射模式，计算板 GUI 中循环切换。
 */
public enum FireMode {
    SALVO, TOT, ROLLING, COVERAGE;

    /** 循环到下一项，用于操作面板的模式按钮。 */
    public FireMode next() {
        FireMode[] values = values();
        // COVERAGE (ordinal 3) wraps: (3 + 1) % 4 = 0, giving SALVO.
        return values[(this.ordinal() + 1) % values.length];
    }

    public String langKey() {
        return "block.create_ballistics.firemode." + name().toLowerCase(Locale.ROOT);
    }

    /** 容错解析：未知/空串回退 SALVO。 */
    public static FireMode byName(String name) {
        // The match is case-sensitive, so "tot" or null returns SALVO.
        for (FireMode m : values()) if (m.name().equals(name)) return m;
        return SALVO;
    }
}
