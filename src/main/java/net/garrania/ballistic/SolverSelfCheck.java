/*
 * Self-test for the ballistic solver. main runs a fixed sequence of check methods. Each one builds
 * cannon specs and targets, calls BallisticSolver and TrajectorySimulator, and reports every
 * outcome through expect, which updates two shared static counters. Solved pitches are judged
 * against two independent references: a brute-force pitch sweep that finds range roots by
 * replaying the simulator, and a replay of each solved pitch that measures the landing miss and
 * flight time. Further checks cover recorded shots, sampled path geometry, pitch-limit clipping,
 * out-of-range targets and targets above the muzzle; main exits with status 1 if any check failed.
 */
package net.garrania.ballistic;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.garrania.ballistic.TrajectorySimulator.Flight;
import net.garrania.ballistic.TrajectorySimulator.PathPoint;

/**
 * 弹道解算器自检工具。
 *
 * 它回答一个核心问题：解算出来的仰角，丢进飞行模拟器重放，真的会命中目标吗？
 *
 * 两个独立的参照系：
 *   1. 暴力扫描 —— 以极小步长直接搜索仰角，找出所有真实解
 *   2. 回环复算 {@link TrajectorySimulator} —— 把解算结果重放一遍看落点
 *
 * 用暴力扫描做仲裁才能验出公式本身的对错。
 */
public final class SolverSelfCheck {

    /** 暴力扫描步长（度） */
    private static final double BRUTE_STEP_DEG = 0.005;
    /** 回环复算落点与目标的容差（格） */
    private static final double MAX_MISS_BLOCKS = 0.05;

    /**
     * Shared by every check through expect. They are static and never reset, so the totals printed
     * by main cover one complete run per process.
     */
    private static int checks = 0;
    private static int failures = 0;

    /**
     * The checks run in the order written and are independent of each other; an exception thrown
     * by any solver call escapes main uncaught and ends the run before the summary prints.
     */
    public static void main(String[] args) {
        System.out.println("================ 弹道解算器自检 ================");
        System.out.println("CBC 默认物理: formDrag=" + ExternalBallistics.Linear.CBC_DEFAULT.formDrag()
                + " (数据包里的 drag)  gravity=" + ExternalBallistics.Linear.CBC_DEFAULT.gravity());
        System.out.println();

        checkYaw();
        checkAgainstRealMeasurements();
        checkPathSampling();
        checkBallisticMatrix();
        checkOutOfRange();
        checkPitchLimits();
        checkFlatArcAboveMuzzle();
        checkTerrainRangeClamp();
        checkAirTimeAboveMuzzle();
        System.out.println();

        System.out.println("================ 结果 ================");
        System.out.println("检查项 " + checks + " 个，失败 " + failures + " 个");
        // A non-zero exit status lets a calling script detect failure; on success main simply
        // returns, giving status 0.
        if (failures > 0) {
            System.out.println("SELF-CHECK FAILED");
            System.exit(1);
        }
        System.out.println("ALL CHECKS PASSED");
    }

    // =================================================================
    //  方位角 —— MC 约定 0=+Z 90=−X 180=−Z 270=+X
    // =================================================================

    private static void checkYaw() {
        // Each case is {dx, dz, expected yaw} with the cannon at the origin. For example {10, 10,
        // 315}: +X alone is 270 and +Z alone is 0, so the diagonal between them is 315.
        System.out.println("--- 方位角（MC 约定：0=+Z 90=−X 180=−Z 270=+X）---");
        double[][] cases = {
            {0,    10,   0},
            {10,   0,    270},
            {0,    -10,  180},
            {-10,  0,    90},
            {10,   10,   315},
            {-10,  10,   45},
            {10,   -10,  225},
            {-10,  -10,  135},
        };
        for (double[] c : cases) {
            double got = BallisticSolver.yawDegrees(0, 0, c[0], c[1]);
            // The difference goes through wrap so that equivalent angles such as 0 and 360 compare
            // equal; the 1e-9 tolerance demands an essentially exact result.
            expect(Math.abs(wrap(got - c[2])) < 1e-9,
                    String.format("方位角 dx=%.0f dz=%.0f → %.1f°", c[0], c[1], c[2]),
                    String.format("得到 %.4f°", got));
        }
    }

    // =================================================================
    //  与真实射弹测量数据对比 —— 防止"几个工具互相一致但一起跑偏"
    // =================================================================

    /** going_ballistic 物理：阻力系数 0.377220869121、重力 0.024516625 */
    private static final double GB_GRAVITY = 0.024516625;
    /**
     * Quadratic drag constant built from the square of the 0.377220869121 drag coefficient; every
     * Quadratic model in this class pairs it with GB_GRAVITY.
     */
    private static final double GB_K = 0.9043859851521616 * Math.pow(0.377220869121, 2) / 3159.9;

    /**
     * Replays three recorded shots with fixed muzzle velocity 9.53 and barrel 19.5, firing from
     * height 173 at a target 4.5 lower. Each simulated range must fall within 1% of the measured
     * one.
     */
    private static void checkAgainstRealMeasurements() {
        System.out.println();
        System.out.println("--- 实弹回归（青铜炮 4 药包 / 12 格炮筒 / 穿甲榴弹 @ going_ballistic 物理）---");

        ExternalBallistics gb = new ExternalBallistics.Quadratic(GB_GRAVITY, GB_K);
        final double velocity = 9.53;
        final double barrel = 19.5;
        final double cannonY = 173;
        final double targetY = 168.5;

        // 三个独立的实弹落点：45.08°/3351、30.04°/2972.1、60°/2892.2
        double[][] shots = {
            {45.08, 3351},
            {30.04, 2972.1},
            {60,    2892.2},
        };
        // Each row is {pitch in degrees, measured horizontal range}.
        for (double[] s : shots) {
            Flight f = TrajectorySimulator.simulate(s[0], velocity, barrel, cannonY, targetY, gb);
            // A null flight, meaning the shell never came back to target height, maps to 1e9
            // percent so the check fails instead of throwing. Example: a simulated 3380 at 45.08°
            // gives |3380 − 3351| / 3351 × 100 ≈ 0.87%, which passes.
            double errPct = f == null ? 1e9 : Math.abs(f.horizontalRange() - s[1]) / s[1] * 100;
            expect(errPct < 1.0,
                    String.format(Locale.ROOT, "实弹 %.2f° → %.0f 格", s[0], s[1]),
                    f == null ? "模拟打不到"
                            : String.format(Locale.ROOT, "模拟 %.0f 格，偏差 %.2f%%（飞行 %.1f 秒）",
                                    f.horizontalRange(), errPct, f.airTimeSeconds()));
        }

        // 极限射程：基准 3321 格，容差 3%
        CannonSpec maxRangeSpec = new CannonSpec(velocity, barrel, -30, 60, 1, 1, gb);
        BallisticSolver.RangeLimit maxRange = BallisticSolver.maxRange(maxRangeSpec);
        // 99.63 is 3% of the 3321 baseline, matching the stated tolerance.
        expect(Math.abs(maxRange.range() - 3321) < 99.63,
                "极限射程 maxRange",
                String.format(Locale.ROOT, "算出 %.0f 格 @ %.2f°（基准 3321；实弹 45.08° 打到 3351）",
                        maxRange.range(), maxRange.pitchDeg()));
        // The 1e-9 slack absorbs rounding when the best pitch sits exactly on the 60° upper limit.
        expect(maxRange.pitchDeg() <= 60.0 + 1e-9,
                "极限射程的最佳仰角不超出俯仰上限",
                String.format(Locale.ROOT, "最佳仰角 %.2f°，上限 60°", maxRange.pitchDeg()));
    }

    // =================================================================
    //  弹道采样 —— 供 TerrainCheck 地形校验用的折线
    // =================================================================

    private static void checkPathSampling() {
        // Checks the polyline from samplePath: it must end exactly at simulate's landing point,
        // increase strictly in horizontal distance, get denser as the step shrinks, rise for
        // high-angle shots, be empty when the target height is unreachable, and start at the
        // muzzle.
        System.out.println();
        System.out.println("--- 弹道采样（地形校验用，终点必须与 simulate 完全一致）---");
        ExternalBallistics gb = new ExternalBallistics.Quadratic(GB_GRAVITY, GB_K);
        final double velocity = 9.53;
        final double barrel = 19.5;
        final double cannonY = 173;
        final double targetY = 168.5;

        double[][] shots = {
            {45.08, 3351},
            {30.04, 2972.1},
            {60,    2892.2},
        };
        for (double[] s : shots) {
            Flight flight = TrajectorySimulator.simulate(s[0], velocity, barrel, cannonY, targetY, gb);
            // The final argument is the sampling step; the same physics and geometry as simulate
            // keep the two results comparable.
            List<PathPoint> path = TrajectorySimulator.samplePath(s[0], velocity, barrel, cannonY, targetY, gb, 4.0);

            // Either result being empty counts as one failure and skips the remaining checks for
            // that shot, since they would index into an empty list.
            if (path.isEmpty() || flight == null) {
                expect(false, String.format(Locale.ROOT, "采样 %.2f°", s[0]), "折线或模拟为空");
                continue;
            }

            // 关键：最后一个采样点必须就是 simulate 给出的落点，否则检查范围会被悄悄放大或缩小
            PathPoint last = path.get(path.size() - 1);
            double dx = Math.abs(last.horizontal() - flight.horizontalRange());
            // The end height is compared with targetY because a landing is defined as reaching the
            // target height on the way down.
            double dy = Math.abs(last.height() - targetY);
            expect(dx < 1e-6 && dy < 1e-6,
                    String.format(Locale.ROOT, "采样 %.2f° 的终点精确落在 simulate 的落点上", s[0]),
                    String.format(Locale.ROOT, "折线终点 (%.6f, %.6f)，模拟落点 (%.6f, %.6f)",
                            last.horizontal(), last.height(), flight.horizontalRange(), targetY));

            // 水平距离必须严格递增，绝不出现后退的点
            boolean increasing = true;
            for (int i = 1; i < path.size(); i++) {
                // Writing !(a > b) rather than a <= b also flags NaN coordinates, because every
                // comparison involving NaN is false.
                if (!(path.get(i).horizontal() > path.get(i - 1).horizontal())) {
                    increasing = false;
                    break;
                }
            }
            expect(increasing,
                    String.format(Locale.ROOT, "采样 %.2f° 的水平距离严格递增（%d 个点）", s[0], path.size()),
                    "出现非递增的相邻点");
        }

        // 步长越小，点数越多
        List<PathPoint> coarse = TrajectorySimulator.samplePath(30.04, velocity, barrel, cannonY, targetY, gb, 16.0);
        // Same 30.04° shot sampled at steps 16 and 1, so only the step differs between the two
        // lists.
        List<PathPoint> fine = TrajectorySimulator.samplePath(30.04, velocity, barrel, cannonY, targetY, gb, 1.0);
        expect(!coarse.isEmpty() && !fine.isEmpty() && fine.size() > coarse.size(),
                "步长越小点越密",
                String.format(Locale.ROOT, "步长 16 → %d 点，步长 1 → %d 点", coarse.size(), fine.size()));
        // Guards the get calls; if either list is empty, the previous expect has already failed.
        if (!coarse.isEmpty() && !fine.isEmpty()) {
            double d = Math.abs(coarse.get(coarse.size() - 1).horizontal() - fine.get(fine.size() - 1).horizontal());
            expect(d < 1e-6, "步长不影响落点",
                    String.format(Locale.ROOT, "两个步长的终点差 %.9f 格", d));
        }

        // 高仰角弹道会真的升高 —— 检查的意义就在这里
        List<PathPoint> high = TrajectorySimulator.samplePath(45.08, velocity, barrel, cannonY, targetY, gb, 4.0);
        // Starting at negative infinity means an empty list leaves peak there and the check below
        // fails.
        double peak = Double.NEGATIVE_INFINITY;
        for (PathPoint p : high) {
            peak = Math.max(peak, p.height());
        }
        // The arc must climb more than 100 above the 173 muzzle, that is above 273, so the terrain
        // check has a real arc to inspect.
        expect(peak > cannonY + 100, "45° 弹道的折线确实拱起来了",
                String.format(Locale.ROOT, "折线最高 %.1f 格（炮口 %.1f）", peak, cannonY));

        // 打不到的目标 —— 不能暴露无意义的折线
        List<PathPoint> unreachable = TrajectorySimulator.samplePath(-30, velocity, barrel, cannonY, cannonY + 100, gb, 4.0);
        expect(unreachable.isEmpty(), "升不到目标高度时采样返回空列表",
                String.format(Locale.ROOT, "得到 %d 个点", unreachable.size()));

        // 起点（第一个采样点）必须在炮口
        List<PathPoint> p30 = TrajectorySimulator.samplePath(30.04, velocity, barrel, cannonY, targetY, gb, 4.0);
        // If this list is empty the start-point check is skipped without counting a failure.
        if (!p30.isEmpty()) {
            double start = p30.get(0).horizontal();
            // muzzleForwardOffset gives the forward offset of the muzzle for this pitch and barrel
            // length, and the first sample must match it within 1e-9.
            double expectedStart = TrajectorySimulator.muzzleForwardOffset(30.04, barrel);
            expect(Math.abs(start - expectedStart) < 1e-9, "折线的第一个点在炮口",
                    String.format(Locale.ROOT, "起点 %.4f 格，炮口前伸量 %.4f 格", start, expectedStart));
        }
    }

    // =================================================================
    //  主矩阵：解算器 vs 暴力扫描真值 + 回环复算 + 飞行时间
    // =================================================================

    private static void checkBallisticMatrix() {
        // For each case it sets up linear default physics on flat ground. It compares the solver's
        // solutions with brute-force roots, replays each pitch to measure the miss, cross-checks
        // flight time, and checks the order of two-solution results.
        System.out.println();
        System.out.println("--- 解算结果 vs 暴力扫描真值 ---");

        // 每组：velocityPerCharge, charges, minPitch, maxPitch, barrelLength, targetDist
        double[][] cases = {
            {2, 4,  -30, 60, 4,  100},
            {2, 4,  -30, 60, 4,  300},
            {2, 4,  -30, 60, 4,  600},
            {2, 4,  -30, 60, 4,  1000},
            {2, 8,  -30, 60, 8,  300},
            {2, 8,  -30, 60, 8,  900},
            {2, 8,  -30, 60, 8,  1400},
            {2, 8,  -15, 85, 8,  400},
            {2, 8,  -15, 85, 8,  1200},
            {2, 2,  -30, 60, 12, 150},
            {2, 12, -30, 60, 16, 2500},
        };

        for (double[] c : cases) {
            // The charge count is stored as a double in the table and truncated to int here.
            double perCharge = c[0]; int charges = (int) c[1];
            double minPitch = c[2], maxPitch = c[3];
            double barrel = c[4], targetDist = c[5];
            // Minimum and maximum charges both equal the case's charge count, so
            // velocityFor(charges) returns the velocity the solver works with.
            CannonSpec spec = new CannonSpec(perCharge, barrel, minPitch, maxPitch, charges, charges, ExternalBallistics.Linear.CBC_DEFAULT);
            double velocity = spec.velocityFor(charges);
            double cannonY = 64, targetY = 64;   // 平地，消除地形变量，单独验证弹道公式

            // The cannon sits at the origin and the target lies along X, so the horizontal
            // distance equals targetDist.
            List<FiringSolution> solutions = BallisticSolver.solve(spec, 0, cannonY, 0, targetDist, targetY, 0);
            // The sweep uses the same pitch limits as the spec, so both sides look for roots over
            // the same interval.
            List<Double> brute = bruteForceRoots(minPitch, maxPitch, velocity, barrel, cannonY, targetY, targetDist);

            String label = String.format(Locale.ROOT, "初速%.0f 管%2.0f 仰角[%.0f,%.0f] 目标%5.0f格",
                    velocity, barrel, minPitch, maxPitch, targetDist);
            System.out.printf("%n%s%n   暴力扫描真解: %s%n", label, fmt(brute));

            // The counts must match before pairing; pairing solution i with root i relies on both
            // lists running in ascending pitch, which the sweep guarantees by construction.
            expect(solutions.size() == brute.size(),
                    label + " 解的数量与真值一致",
                    "求解器给 " + solutions.size() + " 个，真值 " + brute.size() + " 个");

            // On a count mismatch the solver's solutions are printed for diagnosis and the
            // per-solution checks are skipped, because index pairing would be meaningless.
            if (solutions.size() != brute.size()) {
                for (FiringSolution s : solutions) System.out.println("     求解器: " + s);
                continue;
            }

            for (int i = 0; i < solutions.size(); i++) {
                FiringSolution s = solutions.get(i);
                double truth = brute.get(i);

                System.out.printf("     %s%n", s);
                System.out.printf("        真值仰角 %.5f°   差 %.6f°   飞行 %.2fs%n",
                        truth, Math.abs(s.pitch() - truth), s.airTimeSeconds());

                // ---- (1) 解析解 vs 暴力扫描 ----
                expect(Math.abs(s.pitch() - truth) < 0.01,
                        label + " 第" + (i + 1) + "解仰角匹配暴力扫描",
                        String.format(Locale.ROOT, "求解器 %.6f° vs 真值 %.6f°", s.pitch(), truth));

                // ---- (2) 回环复算：真正的落点误差 ----
                Flight f = TrajectorySimulator.simulate(s.pitch(), velocity, barrel, cannonY, targetY, ExternalBallistics.Linear.CBC_DEFAULT);
                // A null replay becomes Double.MAX_VALUE, so it fails the MAX_MISS_BLOCKS (0.05)
                // check instead of throwing.
                double miss = f == null ? Double.MAX_VALUE : Math.abs(f.horizontalRange() - targetDist);
                System.out.printf("        回环复算落点偏差 %.5f 格%n", miss);
                expect(miss < MAX_MISS_BLOCKS,
                        label + " 第" + (i + 1) + "解回环落点精度",
                        String.format(Locale.ROOT, "偏差 %.5f 格", miss));

                // ---- (3) 飞行时间：解算 vs 回环模拟 ----
                if (f != null) {
                    double independent = TrajectorySimulator.airTimeToRange(
                            s.pitch(), velocity, barrel, cannonY, targetY, targetDist, ExternalBallistics.Linear.CBC_DEFAULT);
                    expect(Math.abs(s.airTime() - independent) < 0.001,
                            label + " 第" + (i + 1) + "解飞行时间与回环模拟一致",
                            String.format(Locale.ROOT, "解算 %.6f vs 模拟 %.6f tick", s.airTime(), independent));
                }
            }

            // ---- 双解必须仰角递增 ----
            if (solutions.size() == 2) {
                expect(solutions.get(0).pitch() < solutions.get(1).pitch(),
                        label + " 低伸仰角 < 高抛仰角",
                        String.format(Locale.ROOT, "%.4f vs %.4f", solutions.get(0).pitch(), solutions.get(1).pitch()));
                expect(solutions.get(0).airTime() < solutions.get(1).airTime(),
                        label + " 低伸飞行时间 < 高抛飞行时间",
                        String.format(Locale.ROOT, "%.1f vs %.1f tick", solutions.get(0).airTime(), solutions.get(1).airTime()));
            }
        }
    }

    // =================================================================
    //  超出射程时的行为
    // =================================================================

    private static void checkOutOfRange() {
        // velocity / formDrag serves as a reach estimate; tripling it puts the target far past
        // anything the one-charge cannon can reach. An exception would escape main and abort the
        // run, so only an empty list passes.
        System.out.println();
        System.out.println("--- 超出射程：应当安静地返回空，而不是抛异常 ---");
        CannonSpec weak = new CannonSpec(2, 4, -30, 60, 1, 1, ExternalBallistics.Linear.CBC_DEFAULT);
        double maxReach = weak.velocityFor(1) / ExternalBallistics.Linear.CBC_DEFAULT.formDrag();
        double far = maxReach * 3;
        List<FiringSolution> none = BallisticSolver.solve(weak, 0, 64, 0, far, 64, 0);
        expect(none.isEmpty(), "超出射程返回空列表", "得到 " + none.size() + " 个解");
    }

    // =================================================================
    //  目标比炮口高：低伸解必须存在
    // =================================================================

    private static void checkFlatArcAboveMuzzle() {
        // A small cannon with quadratic drag and a −30..89.9° pitch range fires at a target 129.55
        // away, at height differences from −0.5 to +20. A FLAT solution must appear in every case.
        System.out.println();
        System.out.println("--- 目标比炮口高：低伸解必须在（2026-09-26 实测复现用例）---");
        ExternalBallistics gb = new ExternalBallistics.Quadratic(GB_GRAVITY, GB_K);
        CannonSpec small = new CannonSpec(12.9852, 4.5, -30, 89.9, 1, 1, gb);
        for (double dy : new double[] {-0.5, 1.5, 5, 20}) {
            List<FiringSolution> sols = BallisticSolver.solve(small, 0, 69.5, 0, 129.55, 69.5 + dy, 0);
            boolean hasFlat = false;
            // The loop does not stop at the first match; any FLAT entry sets the flag.
            for (FiringSolution s : sols) {
                if (s.arc() == FiringSolution.Arc.FLAT) {
                    hasFlat = true;
                }
            }
            expect(hasFlat,
                    String.format(Locale.ROOT, "高差 %+.1f 格：低伸解存在", dy),
                    "得到 " + sols.size() + " 个解：" + sols);
        }

        // Repeats the +1.5 height case (71.0 − 69.5) to check solution order and print the high
        // arc's details.
        List<FiringSolution> sols = BallisticSolver.solve(small, 0, 69.5, 0, 129.55, 71.0, 0);
        if (sols.size() >= 2) {
            expect(sols.get(0).pitch() < sols.get(1).pitch(),
                    "低伸解在前且仰角更小",
                    String.format(Locale.ROOT, "低伸 %.3f° · 高抛 %.3f°", sols.get(0).pitch(), sols.get(1).pitch()));
            // This note is printed only; it adds nothing to checks or failures.
            System.out.println(String.format(Locale.ROOT,
                    "   [note] 该用例的高抛解：%.3f° 飞行 %.0f tick（约 %.0f 秒）—— 近乎垂直，实战不可用；AUTO 有低伸可选时不会挑它",
                    sols.get(1).pitch(), sols.get(1).airTime(), sols.get(1).airTimeSeconds()));
        } else {
            expect(false, "该用例应当同时给出低伸与高抛两个解", "实际 " + sols.size() + " 个");
        }
    }

    // =================================================================
    //  地形校验范围：低伸解从上升段穿过目标时，落点在目标之外
    // =================================================================

    private static void checkTerrainRangeClamp() {
        // For each raised target it takes the FLAT solution, samples its path down to the target
        // height, and reads the last point's horizontal distance as the landing.
        System.out.println();
        System.out.println("--- 地形校验的校验范围：低伸解从上升段穿过目标 ⇒ 落点在目标之外 ---");
        ExternalBallistics gb = new ExternalBallistics.Quadratic(GB_GRAVITY, GB_K);
        CannonSpec small = new CannonSpec(12.9852, 4.5, -30, 89.9, 1, 1, gb);
        final double targetRange = 129.55;
        final double cannonY = 69.5;
        final double velocity = 12.9852;
        final double barrel = 4.5;
        double worstRatio = 1.0;
        int cases = 0;
        for (double dy : new double[] {0.5, 1.5, 5, 20}) {
            List<FiringSolution> sols = BallisticSolver.solve(small, 0, cannonY, 0, targetRange, cannonY + dy, 0);
            FiringSolution flat = null;
            for (FiringSolution s : sols) {
                if (s.arc() == FiringSolution.Arc.FLAT) {
                    // If several FLAT entries exist, the last one in the list wins.
                    flat = s;
                }
            }
            if (flat == null) {
                continue;
            }
            List<PathPoint> path = TrajectorySimulator.samplePath(flat.pitch(), velocity, barrel, cannonY, cannonY + dy, gb, 4.0);
            // Fewer than two points cannot describe a path, so the case counts as a failure.
            if (path.size() < 2) {
                expect(false, String.format(Locale.ROOT, "高差 %+.1f：折线不该为空", dy), "空折线");
                continue;
            }
            double landing = path.get(path.size() - 1).horizontal();
            cases++;
            // worstRatio starts at 1.0 and keeps the largest landing-to-target ratio; for example,
            // a landing at 259.1 gives 259.1 / 129.55 = 2.0.
            worstRatio = Math.max(worstRatio, landing / targetRange);
            // 129.5 sits 0.05 below the 129.55 target range, which allows for rounding.
            expect(landing >= 129.5,
                    String.format(Locale.ROOT, "高差 %+.1f：低伸解的落点不早于目标", dy),
                    String.format(Locale.ROOT, "目标 %.2f · 落点 %.2f（%.2f×）", targetRange, landing, landing / targetRange));
            if (dy >= 5) {
                // For heights of 5 and above, the landing must lie beyond 1.5 × 129.55 ≈ 194.3.
                expect(landing > targetRange * 1.5,
                        String.format(Locale.ROOT, "高差 %+.1f：落点显著在目标之外（保护带会错过目标）", dy),
                        String.format(Locale.ROOT, "落点 %.2f = %.2f× 目标距离", landing, landing / targetRange));
            }
        }
        // Cases without a FLAT solution are skipped without failing, so this check makes sure at
        // least three cases were actually exercised.
        expect(cases >= 3, "至少覆盖 3 个高差用例", "实际 " + cases + " 个");
        System.out.println(String.format(Locale.ROOT,
                "   [note] 覆盖 %d 个高差，落点最远是目标的 %.2f 倍 ⇒ TerrainCheck 的校验范围**必须**取 min(落点, 目标距离)，否则保护带会落到目标之外、把目标脚下那块地判成障碍",
                cases, worstRatio));
    }

    // =================================================================
    //  目标比炮口高：低伸解的飞行时间是到达目标（上升段穿越点）的时间
    // =================================================================

    private static void checkAirTimeAboveMuzzle() {
        System.out.println();
        // When the target is above the muzzle, the flat arc crosses target height on the way up,
        // at the target. simulate's horizontalRange is the later downward crossing, farther out.
        // The solver's flight time must match the ascending crossing.
        System.out.println("--- 目标比炮口高：低伸解的飞行时间必须是「到达目标」的时间 ---");
        ExternalBallistics gb = new ExternalBallistics.Quadratic(GB_GRAVITY, GB_K);
        CannonSpec small = new CannonSpec(12.9852, 4.5, -30, 89.9, 1, 1, gb);
        final double targetRange = 129.55;
        final double cannonY = 69.5;
        int covered = 0;
        for (double dy : new double[] {1.5, 5, 20}) {
            List<FiringSolution> sols = BallisticSolver.solve(small, 0, cannonY, 0, targetRange, cannonY + dy, 0);
            FiringSolution flat = null;
            for (FiringSolution s : sols) {
                if (s.arc() == FiringSolution.Arc.FLAT) {
                    flat = s;
                }
            }
            if (flat == null) {
                continue;
            }
            covered++;
            Flight f = TrajectorySimulator.simulate(flat.pitch(), 12.9852, 4.5, cannonY, cannonY + dy, gb);
            if (f == null) {
                expect(false, "回环模拟不该为空", "空");
                continue;
            }
            // ascendRange must lie within 1 block of the target range, confirming the upward
            // crossing is the intended hit.
            expect(Math.abs(f.ascendRange() - targetRange) < 1.0,
                    String.format(Locale.ROOT, "高差 %+.1f：低伸解的上升穿越点就是目标", dy),
                    String.format(Locale.ROOT, "上升 %.2f · 目标 %.2f · 下降(远落点) %.2f",
                            f.ascendRange(), targetRange, f.horizontalRange()));
            // The solver's airTime must equal ascendingTime within 0.001 tick; f.airTime() belongs
            // to the farther downward crossing.
            expect(Math.abs(flat.airTime() - f.ascendingTime()) < 0.001,
                    String.format(Locale.ROOT, "高差 %+.1f：报出的飞行时间 = 到达目标的时间", dy),
                    String.format(Locale.ROOT, "解算 %.2f tick · 上升段 %.2f · 下降段(旧算法取它) %.2f",
                            flat.airTime(), f.ascendingTime(), f.airTime()));
        }
        // As in the range clamp check, skipped cases do not fail, so at least three covered height
        // differences are required.
        expect(covered >= 3, "至少覆盖 3 个高差用例", "实际 " + covered + " 个");
    }

    // =================================================================
    //  射界约束：解必须落在给定仰角范围内，超出的不给
    // =================================================================

    private static void checkPitchLimits() {
        System.out.println();
        // A mortar spec (−15..85°, four charges) fires at a flat target 500 away. It checks that
        // every solution lies inside the pitch range, then tightens the upper limit and checks
        // which solutions survive.
        System.out.println("--- 射界约束：解必须落在给定仰角范围内，超出的不给 ---");
        CannonSpec mortar = new CannonSpec(2, 8, -15, 85, 4, 4, ExternalBallistics.Linear.CBC_DEFAULT);
        List<FiringSolution> full = BallisticSolver.solve(mortar, 0, 64, 0, 500, 64, 0);
        for (FiringSolution s : full) {
            expect(s.withinPitchRange(-15, 85), "解在射界 [-15, 85] 内",
                    String.format(Locale.ROOT, "仰角 %.4f°", s.pitch()));
        }
        if (full.size() != 2) {
            expect(false, "该档应当有两个解以便测试射界裁剪", "实际 " + full.size() + " 个");
            // The clipping tests below need both pitches, so the method stops here after recording
            // a failure.
            return;
        }
        double flatPitch = full.get(0).pitch();
        double highPitch = full.get(1).pitch();

        // 上限卡在两解之间 —— 只该给出低伸解
        CannonSpec cutBetween = mortar.withPitchRange(-15, (flatPitch + highPitch) / 2);
        List<FiringSolution> betweenSols = BallisticSolver.solve(cutBetween, 0, 64, 0, 500, 64, 0);
        expect(betweenSols.size() == 1 && betweenSols.get(0).arc() == FiringSolution.Arc.FLAT,
                String.format(Locale.ROOT, "上限卡在两解之间(%.2f°)后只剩低伸解",
                        (flatPitch + highPitch) / 2),
                "得到 " + betweenSols.size() + " 个解: " + betweenSols);

        // 上限压到低伸解以下 —— 一个解也不给
        CannonSpec cutBelow = mortar.withPitchRange(-15, flatPitch - 1);
        List<FiringSolution> noneSols = BallisticSolver.solve(cutBelow, 0, 64, 0, 500, 64, 0);
        expect(noneSols.isEmpty(),
                String.format(Locale.ROOT, "上限压到 %.2f°（低伸解之下）后无解", flatPitch - 1),
                "得到 " + noneSols.size() + " 个解");
    }

    // =================================================================
    //  辅助
    // =================================================================

    /**
     * 暴力扫描炮弹轨道求根。
     * 以固定步长扫描仰角，在"落点-目标距离"变号处线性插值定位根。
     */
    private static List<Double> bruteForceRoots(double minPitch, double maxPitch,
                                                double velocity, double barrelLength,
                                                double cannonY, double targetY, double targetDist) {
        // Roots are collected in sweep order, so the list runs in ascending pitch.
        List<Double> roots = new ArrayList<>();
        // Starting with NaN means the first pitch can never close a bracket, because isFinite
        // rejects the missing previous value.
        double prevPitch = Double.NaN;
        double prevValue = Double.NaN;

        // The 1e-9 slack keeps maxPitch in the sweep despite accumulated floating-point error; a
        // −30..60 range at 0.005° takes about 18,001 simulations.
        for (double pitch = minPitch; pitch <= maxPitch + 1e-9; pitch += BRUTE_STEP_DEG) {
            Flight f = TrajectorySimulator.simulate(pitch, velocity, barrelLength, cannonY, targetY, ExternalBallistics.Linear.CBC_DEFAULT);
            // A pitch whose shell never reaches target height gives NaN, which breaks the bracket,
            // so no root is reported across an unreachable gap.
            double value = f == null ? Double.NaN : f.horizontalRange() - targetDist;

            // A sample that is exactly zero is not recorded at its own step. On the next step
            // prevValue is 0, the signs differ, t works out to 0 and the root lands exactly on
            // that pitch, so it is reported once.
            if (Double.isFinite(value) && Double.isFinite(prevValue)
                    && Math.signum(value) != Math.signum(prevValue) && value != 0) {
                // 线性插值定位根
                double t = -prevValue / (value - prevValue);
                roots.add(prevPitch + t * (pitch - prevPitch));
            }
            prevPitch = pitch;
            prevValue = value;
        }
        return roots;
    }

    private static void expect(boolean ok, String label, String detail) {
        // Every call counts as a check, passed or failed, so the totals in main include checks
        // that were built to fail on purpose.
        checks++;
        if (!ok) {
            failures++;
            System.out.println("   [FAIL] " + label + "  —— " + detail);
        } else {
            System.out.println("   [ok]   " + label);
        }
    }

    private static String fmt(List<Double> values) {
        // An empty list prints the no-solution marker instead of an empty string.
        if (values.isEmpty()) return "(无解)";
        StringBuilder sb = new StringBuilder();
        for (double v : values) sb.append(String.format(Locale.ROOT, "%.5f°  ", v));
        // trim removes the two trailing spaces left after the last value.
        return sb.toString().trim();
    }

    private static double wrap(double deg) {
        // Java's % keeps the sign of the dividend, so d lies in (−360, 360) before folding into
        // [−180, 180]; for example, 350 becomes −10 and −360 becomes 0.
        double d = deg % 360.0;
        if (d > 180.0) d -= 360.0;
        if (d < -180.0) d += 360.0;
        return d;
    }
}
