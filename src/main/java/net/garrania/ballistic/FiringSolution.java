package net.garrania.ballistic;

/**
 * 一条可行的发射方案：用哪个装药、以何俯仰角向哪个偏航角发射，以及对应飞行时间。
 *
 * @param pitch   俯仰角（度）
 * @param yaw     偏航角（度，MC 轴系：0 朝 +Z 南、90 朝 -X 西，顺时针递增）
 * @param charges 装药数
 * @param airTime 命中目标点的飞行时间（tick）
 * @param residual 命中残差
 * @param arc     弧类：低伸或高抛
 */
public record FiringSolution(double pitch, double yaw, int charges, double airTime,
                             double residual, Arc arc) {

    /** 弧类：低伸或高抛。 */
    public enum Arc {FLAT, HIGH}

    /** 飞行时间换算为秒（20 tick = 1 秒）。 */
    public double airTimeSeconds() {
        return airTime / 20.0;
    }

    /** 俯仰角是否在给定范围内（容差 1e-6）。 */
    public boolean withinPitchRange(double minPitch, double maxPitch) {
        return pitch >= minPitch - 1.0e-6 && pitch <= maxPitch + 1.0e-6;
    }

    @Override
    public String toString() {
        return String.format("%s 仰角 %.4f° 方位 %.3f° 装药 %d 飞行 %.2fs (残差 %.6f)",
                arc == Arc.FLAT ? "低伸" : "高抛", pitch, yaw, charges, airTimeSeconds(), residual);
    }
}
