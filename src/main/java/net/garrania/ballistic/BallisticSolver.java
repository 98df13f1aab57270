/*
 * Searches charge count and barrel pitch for shots that bring a fixed cannon's shell down on a
 * target point, judging each pitch by the residual and air time that TrajectorySimulator reports.
 * solve walks every charge, coarse-scans pitch, takes the flattest and steepest residual minima as
 * seeds, narrows each with shrinking grids, verifies the result by full simulation and keeps the
 * best-quality candidate per arc. solveNear keeps a previous solution's charge and corrects only
 * its pitch with secant steps toward a moved target. maxRange sweeps all charges and pitches for
 * the farthest flight back to launch height; every member is static and shares no state.
 */
package net.garrania.ballistic;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * 固定重炮弹道求解器：在「装药 × 俯仰」两个维度上搜索命中目标点的发射方案。
 * <p>
 * 算法：
 * <ol>
 *   <li>按装药遍历，对每个装药在俯仰范围内粗扫命中残差，
 *       取第一个（最接近水平）与最后一个（最高抛）局部极小作为两条弧的种子；</li>
 *   <li>对每个种子以逐轮缩小的区间做网格细化；</li>
 *   <li>用完整弹道模拟复核，落点偏离超过 {@link #ACCEPT_MISS_BLOCKS} 的候选剔除；</li>
 *   <li>每条弧取质量最好的装药候选；两弧俯仰几乎相同时只输出一个。</li>
 * </ol>
 */
public final class BallisticSolver {

    /**
     * Only static members exist, so the private constructor keeps the class from being
     * instantiated.
     */
    private BallisticSolver() {
    }

    /** 粗扫步长（度）。 */
    public static final double COARSE_STEP_DEG = 0.25;
    /** 细化迭代次数（区间半宽逐轮缩为 1/10）。 */
    public static final int REFINE_ITERATIONS = 8;
    /** 每轮网格采样点数。 */
    public static final int REFINE_SAMPLES = 41;
    /** 命中残差接受阈值（方块）。 */
    public static final double ACCEPT_MISS_BLOCKS = 0.1;
    /** 两弧同一解判定阈值（度）。 */
    public static final double ARC_DEDUPE_DEG = 0.01;

    /** 最大射程扫描步长（度）。 */
    public static final double MAX_RANGE_STEP_DEG = 0.5;

    /** 就近修正的最大迭代步数。 */
    private static final int NEAR_STEPS = 4;
    /** 就近修正中数值求斜率用的俯仰增量（度）。 */
    private static final double NEAR_DERIV_DEG = 0.05;
    /** 就近修正的残差收敛阈值。 */
    private static final double NEAR_RESIDUAL_TOL = 0.001;

    /**
     * 求解所有可行方案：低伸弧在前、高抛弧在后；两弧俯仰几乎相同则只返回一个。
     */
    public static List<FiringSolution> solve(CannonSpec spec,
                                             double cannonX, double cannonY, double cannonZ,
                                             double targetX, double targetY, double targetZ) {
        // Heights are passed on separately, so the search works in the vertical plane through
        // cannon and target, and yaw is computed on its own.
        double horizontalDist = Math.hypot(targetX - cannonX, targetZ - cannonZ);
        double yaw = yawDegrees(cannonX, cannonZ, targetX, targetZ);

        Candidate bestLow = null;
        Candidate bestHigh = null;
        // The charge range is inclusive; if minCharges exceeds maxCharges nothing is searched and
        // the result list is empty.
        for (int charges = spec.minCharges(); charges <= spec.maxCharges(); charges++) {
            double velocity = spec.velocityFor(charges);
            List<Candidate> coarse = coarseScan(spec, velocity, charges, horizontalDist, cannonY, targetY);
            // Skipping an empty scan also guarantees that the two seed helpers, which read get(0),
            // never see an empty list.
            if (coarse.isEmpty()) {
                continue;
            }
            // With a single minimum both seeds can be the same sample; the pitch check before the
            // HIGH arc is added removes that duplicate.
            Candidate lowSeed = firstLocalMinimum(coarse);
            Candidate highSeed = lastLocalMinimum(coarse);
            Candidate low = refine(lowSeed, spec, velocity, charges, horizontalDist, cannonY, targetY);
            Candidate high = refine(highSeed, spec, velocity, charges, horizontalDist, cannonY, targetY);
            // Charges compete on quality = 1 - residual / airTime: residual 0.02 at 40 ticks
            // scores 0.9995 and beats the same residual at 20 ticks (0.999).
            if (low != null && (bestLow == null || low.quality() > bestLow.quality())) {
                bestLow = low;
            }
            if (high != null && (bestHigh == null || high.quality() > bestHigh.quality())) {
                bestHigh = high;
            }
        }

        List<FiringSolution> out = new ArrayList<>(2);
        if (bestLow != null) {
            out.add(bestLow.toSolution(yaw, FiringSolution.Arc.FLAT));
        }
        // The high arc is dropped when its pitch is within 0.01° of the low one, e.g. 30.005°
        // against 30.000° yields a single solution.
        if (bestHigh != null
                && (bestLow == null || Math.abs(bestHigh.pitch() - bestLow.pitch()) > ARC_DEDUPE_DEG)) {
            out.add(bestHigh.toSolution(yaw, FiringSolution.Arc.HIGH));
        }
        return out;
    }

    /**
     * 就近修正：沿用种子方案的装药，从种子俯仰出发用数值斜率做牛顿迭代，
     * 使落点对准新目标，再用完整弹道复核。
     *
     * @return 修正后的方案（弧类沿用种子）；无解返回 null
     */
    @Nullable
    public static FiringSolution solveNear(CannonSpec spec, FiringSolution seed,
                                           double cannonX, double cannonY, double cannonZ,
                                           double targetX, double targetY, double targetZ) {
        int charges = seed.charges();
        double velocity = spec.velocityFor(charges);
        // Written as a negation so that NaN velocity is rejected as well as zero or negative.
        if (!(velocity > 0)) {
            return null;
        }
        double d = Math.hypot(targetX - cannonX, targetZ - cannonZ);
        double yaw = yawDegrees(cannonX, cannonZ, targetX, targetZ);
        double minPitch = spec.minPitch();
        double maxPitch = spec.maxPitch();
        // Clamping makes the iteration start inside the spec's pitch limits even if the seed pitch
        // lies outside them.
        double pitch = clamp(seed.pitch(), minPitch, maxPitch);
        // At most four secant steps; the loop ends early once |residual| ≤ 0.001, the slope
        // vanishes or the step becomes negligible.
        for (int step = 0; step < NEAR_STEPS; step++) {
            double residual = TrajectorySimulator.residual(pitch, velocity, spec.barrelLength(),
                    d, cannonY, targetY, spec.ballistics());
            if (!Double.isFinite(residual)) {
                return null;
            }
            if (Math.abs(residual) <= NEAR_RESIDUAL_TOL) {
                break;
            }
            // At the upper pitch limit the probe clamps back to pitch, which would divide by zero,
            // so the loop stops instead.
            double probePitch = clamp(pitch + NEAR_DERIV_DEG, minPitch, maxPitch);
            if (probePitch == pitch) {
                break;
            }
            double probeResidual = TrajectorySimulator.residual(probePitch, velocity, spec.barrelLength(),
                    d, cannonY, targetY, spec.ballistics());
            if (!Double.isFinite(probeResidual)) {
                return null;
            }
            // Forward-difference slope, then a Newton step: residuals 0.4 and 0.3 over 0.05° give
            // slope -2, so next = pitch + 0.2°.
            double slope = (probeResidual - residual) / (probePitch - pitch);
            if (!Double.isFinite(slope) || Math.abs(slope) < 1.0e-9) {
                break;
            }
            double next = clamp(pitch - residual / slope, minPitch, maxPitch);
            if (Math.abs(next - pitch) < 1.0e-6) {
                break;
            }
            pitch = next;
        }
        // Leaving the loop does not mean the tolerance was met; acceptance is decided by evaluate
        // and then verify's 0.1-block miss test.
        Candidate candidate = evaluate(pitch, spec, velocity, charges, d, cannonY, targetY);
        if (candidate == null) {
            return null;
        }
        Candidate verified = verify(candidate, spec, d, cannonY, targetY);
        // The arc label is copied from the seed without re-checking which arc the corrected pitch
        // lies on.
        return verified == null ? null : verified.toSolution(yaw, seed.arc());
    }

    private static double clamp(double value, double min, double max) {
        return value < min ? min : value > max ? max : value;
    }

    /** 最大可达水平距离（方块）及达到该射程的俯仰角（度）。 */
    public record RangeLimit(double range, double pitchDeg) {

        /** 无任何可行解。 */
        public static final RangeLimit NONE = new RangeLimit(0.0, 0.0);
    }

    /**
     * 枚举装药 × 仰角找「飞行距离最远」的发射——最大可达射程。
     */
    public static RangeLimit maxRange(CannonSpec spec) {
        // best starts at 0, so only a positive range counts; if none is found the NONE constant is
        // returned.
        double best = 0.0;
        double bestPitch = 0.0;
        for (int charges = spec.minCharges(); charges <= spec.maxCharges(); charges++) {
            double velocity = spec.velocityFor(charges);
            if (!(velocity > 0)) {
                continue;
            }
            // Negative pitches are skipped; the 1e-9 slack keeps maxPitch itself despite float
            // accumulation, e.g. 0 to 60 in 0.5° steps gives 121 samples.
            for (double deg = Math.max(0.0, spec.minPitch()); deg <= spec.maxPitch() + 1.0e-9; deg += MAX_RANGE_STEP_DEG) {
                TrajectorySimulator.Flight f = TrajectorySimulator.simulate(
                        deg, velocity, spec.barrelLength(), 0.0, 0.0, spec.ballistics());
                if (f == null) {
                    continue;
                }
                if (f.horizontalRange() > best) {
                    best = f.horizontalRange();
                    bestPitch = deg;
                }
            }
        }
        return best > 0.0 ? new RangeLimit(best, bestPitch) : RangeLimit.NONE;
    }

    /* ---------------- 内部 ---------------- */

    private record Candidate(double pitch, int charges, double residual, double airTime,
                             double velocity) {

        /** 残差相对飞行时间的归一化质量（越高越好）。 */
        double quality() {
            // Non-positive or NaN air time, or a non-finite residual, gives negative infinity so
            // the candidate ranks below any finite quality.
            if (!(airTime > 0) || !Double.isFinite(residual)) {
                return Double.NEGATIVE_INFINITY;
            }
            return 1.0 - residual / airTime;
        }

        FiringSolution toSolution(double yaw, FiringSolution.Arc arc) {
            return new FiringSolution(pitch, yaw, charges, airTime, residual, arc);
        }
    }

    /** 粗扫一条装药的俯仰区间，返回全部可评估样本。 */
    private static List<Candidate> coarseScan(CannonSpec spec, double velocity, int charges,
                                              double horizontalDist, double cannonY, double targetY) {
        // Samples are kept in ascending pitch order, which the seed helpers rely on; rejected
        // pitches leave gaps, so neighbours need not be 0.25° apart.
        List<Candidate> samples = new ArrayList<>();
        double maxPitch = spec.maxPitch();
        for (double pitch = spec.minPitch(); pitch <= maxPitch + 1.0e-9; pitch += COARSE_STEP_DEG) {
            Candidate candidate = evaluate(pitch, spec, velocity, charges,
                    horizontalDist, cannonY, targetY);
            if (candidate != null) {
                samples.add(candidate);
            }
        }
        return samples;
    }

    /** 评估单个俯仰；越界或模拟结果非有限值时返回 null。 */
    private static Candidate evaluate(double pitch, CannonSpec spec, double velocity, int charges,
                                      double horizontalDist, double cannonY, double targetY) {
        // The negated range test also rejects NaN; refine's clamped grid stays inside the same
        // limits.
        if (!Double.isFinite(pitch) || pitch < spec.minPitch() || pitch > spec.maxPitch()) {
            return null;
        }
        double residual = TrajectorySimulator.residual(pitch, velocity, spec.barrelLength(),
                horizontalDist, cannonY, targetY, spec.ballistics());
        if (!Double.isFinite(residual)) {
            return null;
        }
        // Air time is needed only for the quality score that ranks candidates across charges.
        double airTime = TrajectorySimulator.airTimeToRange(pitch, velocity, spec.barrelLength(),
                cannonY, targetY, horizontalDist, spec.ballistics());
        if (!Double.isFinite(airTime)) {
            return null;
        }
        return new Candidate(pitch, charges, residual, airTime, velocity);
    }

    /** 第一个局部极小（最接近水平）；无极小时返回首个样本。 */
    private static Candidate firstLocalMinimum(List<Candidate> samples) {
        // Returns the first sample whose successor has a larger residual: for residuals 5,3,4,2,6
        // it picks 3; a strictly decreasing list falls through to the first sample.
        for (int i = 1; i < samples.size(); i++) {
            if (samples.get(i - 1).residual() < samples.get(i).residual()) {
                return samples.get(i - 1);
            }
        }
        return samples.get(0);
    }

    /** 最后一个局部极小（最高抛）；无极小时返回末个样本。 */
    private static Candidate lastLocalMinimum(List<Candidate> samples) {
        // Scans backwards for the last sample lower than its predecessor: for 5,3,4,2,6 it picks
        // 2; a strictly increasing list falls through to the last sample.
        for (int i = samples.size() - 2; i >= 0; i--) {
            if (samples.get(i).residual() > samples.get(i + 1).residual()) {
                return samples.get(i + 1);
            }
        }
        return samples.get(samples.size() - 1);
    }

    /** 以 seed 为中心逐轮缩小区间做网格细化，再复核。 */
    private static Candidate refine(Candidate seed, CannonSpec spec, double velocity, int charges,
                                    double horizontalDist, double cannonY, double targetY) {
        double pitch = seed.pitch();
        Candidate best = seed;
        for (int i = 0; i < REFINE_ITERATIONS; i++) {
            // Half-widths run 1, 0.1, … 1e-7 degrees; with 41 samples the first round steps 0.05°.
            // Clamping to the limits can shrink the interval, and a collapsed one ends refinement.
            double halfWidth = Math.pow(10.0, -i);
            double lo = Math.max(pitch - halfWidth, spec.minPitch());
            double hi = Math.min(pitch + halfWidth, spec.maxPitch());
            if (!(hi > lo)) {
                break;
            }
            double step = (hi - lo) / (REFINE_SAMPLES - 1);
            // Each round starts from the current best residual, so pitch moves only when a
            // strictly lower finite residual is found.
            double bestPitchIter = best.pitch();
            double bestResidualIter = best.residual();
            for (int k = 0; k < REFINE_SAMPLES; k++) {
                double p = lo + step * k;
                double r = TrajectorySimulator.residual(p, velocity, spec.barrelLength(),
                        horizontalDist, cannonY, targetY, spec.ballistics());
                if (Double.isFinite(r) && r < bestResidualIter) {
                    bestResidualIter = r;
                    bestPitchIter = p;
                }
            }
            pitch = bestPitchIter;
            // Re-evaluating supplies the air time for the new pitch; if that fails, the last good
            // candidate is kept and verified.
            Candidate evaluated = evaluate(bestPitchIter, spec, velocity, charges, horizontalDist, cannonY, targetY);
            if (evaluated == null) {
                break;
            }
            best = evaluated;
        }
        // Refinement can still end in null when the full simulation misses by more than 0.1
        // blocks.
        return verify(best, spec, horizontalDist, cannonY, targetY);
    }

    /**
     * 完整弹道复核：模拟失败或落点偏离超过阈值的候选剔除。
     */
    private static Candidate verify(Candidate candidate, CannonSpec spec, double targetDistance,
                                    double cannonY, double targetY) {
        TrajectorySimulator.Flight flight = TrajectorySimulator.simulate(candidate.pitch(),
                candidate.velocity(), spec.barrelLength(), cannonY, targetY, spec.ballistics());
        if (flight == null) {
            return null;
        }
        // 分别检查下降段与上升段的落点距离，任一在阈值内即视为命中
        boolean descending = Math.abs(flight.horizontalRange() - targetDistance) <= ACCEPT_MISS_BLOCKS;
        // Accepting the ascending range too lets a target that the shell crosses while still
        // climbing count as a hit.
        boolean ascending = Math.abs(flight.ascendRange() - targetDistance) <= ACCEPT_MISS_BLOCKS;
        return descending || ascending ? candidate : null;
    }

    /**
     * 炮口朝向（MC 偏航角，度）：0 朝 +Z 南，顺时针（90° 朝西 -X）。
     * 水平方向 = (-sin, +cos)。
     */
    public static double yawDegrees(double fromX, double fromZ, double toX, double toZ) {
        double dx = toX - fromX;
        double dz = toZ - fromZ;
        // Coincident points have no direction, so yaw 0 is returned.
        if (dx == 0 && dz == 0) {
            return 0;
        }
        // atan2(-dx, dz): a target at dx = -1, dz = 0 gives 90° (west); dx = 1 gives -90°.
        double yaw = Math.toDegrees(Math.atan2(-dx, dz));
        // Java's % keeps the sign, so adding 360 and taking % again maps -90 to 270 and leaves
        // 0–359.99 unchanged.
        return ((yaw % 360) + 360) % 360;
    }
}
