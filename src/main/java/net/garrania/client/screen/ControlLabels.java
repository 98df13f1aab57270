/*
 * Builds translatable button labels for arc and fire mode selection and for the mode-specific
 * parameter button.
 */
package net.garrania.client.screen;

import net.garrania.ballistic.ArcMode;
import net.garrania.ballistic.FireMode;
import net.garrania.util.Texts;
import net.minecraft.network.chat.Component;

/**
 * 炮击控制按钮的文案。
 */
public final class ControlLabels {
    private ControlLabels() {
    }

    public static Component arcMode(ArcMode mode) {
        // A null mode is shown as AUTO here and as SALVO in fireMode, the mode name being a nested
        // translatable component.
        return Component.translatable("gui.create_ballistics.btn_arc_mode",
                Component.translatable(mode == null ? ArcMode.AUTO.langKey() : mode.langKey()));
    }

    public static Component fireMode(FireMode mode) {
        return Component.translatable("gui.create_ballistics.btn_fire_mode",
                Component.translatable(mode == null ? FireMode.SALVO.langKey() : mode.langKey()));
    }

    /**
     * 模式参数钮文案：ROLLING 为间隔（秒，1 位小数），COVERAGE 为半径；其余模式为空。
     */
    public static Component fireParam(FireMode mode, int rollingTicks, int coverageRadius) {
        if (mode == FireMode.ROLLING) {
            return Component.translatable("gui.create_ballistics.btn_rolling_interval",
                    Texts.num("%.1f", rollingTicks / 20.0));
        }
        if (mode == FireMode.COVERAGE) {
            return Component.translatable("gui.create_ballistics.btn_coverage_radius", coverageRadius);
        }
        return Component.empty();
    }

    public static boolean hasParam(FireMode mode) {
        // True exactly for the modes where fireParam returns a non-empty label.
        return mode == FireMode.ROLLING || mode == FireMode.COVERAGE;
    }
}
