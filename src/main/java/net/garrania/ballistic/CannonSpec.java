/*
 * Immutable firing parameters for a fixed heavy cannon. The compact constructor rejects bad
 * values, so every instance has positive velocity and barrel length, a strictly increasing pitch
 * range and a charge range starting at 1 or more. withPitchRange goes through that same
 * constructor.
 */
package net.garrania.ballistic;

/**
 * 固定重炮的发射参数。
 *
 * @param velocityPerCharge 单个装药提供的炮口速度
 * @param barrelLength      炮管长度（方块）
 * @param minPitch          俯仰下限（度）
 * @param maxPitch          俯仰上限（度）
 * @param minCharges        装药下限（含，≥1）
 * @param maxCharges        装药上限（含）
 * @param ballistics        外弹道模型
 */
public record CannonSpec(double velocityPerCharge,
                         double barrelLength,
                         double minPitch,
                         double maxPitch,
                         int minCharges,
                         int maxCharges,
                         ExternalBallistics ballistics) {

    public CannonSpec {
        // Negated comparisons also reject NaN, which would slip past a plain "<= 0" test.
        if (!(velocityPerCharge > 0)) {
            throw new IllegalArgumentException("velocityPerCharge 必须为正");
        }
        if (!(barrelLength > 0)) {
            throw new IllegalArgumentException("barrelLength 必须为正");
        }
        // Equal bounds are rejected as well, for example 30 and 30.
        if (!(minPitch < maxPitch)) {
            throw new IllegalArgumentException("minPitch 必须小于 maxPitch");
        }
        // For example, 2..1 throws, while 1..1 is allowed and gives a single fixed charge.
        if (minCharges < 1 || maxCharges < minCharges) {
            throw new IllegalArgumentException("装药范围非法: " + minCharges + ".." + maxCharges);
        }
    }

    /** 某装药数下的炮口速度。 */
    public double velocityFor(int charges) {
        // Linear in charges: 4 charges at 40 per charge give 160. The value is not clamped to
        // minCharges..maxCharges here.
        return charges * velocityPerCharge;
    }

    /** 替换俯仰范围后的副本。 */
    public CannonSpec withPitchRange(double minPitch, double maxPitch) {
        // Re-runs validation, so a new range with min not below max throws.
        return new CannonSpec(velocityPerCharge, barrelLength, minPitch, maxPitch,
                minCharges, maxCharges, ballistics);
    }
}
