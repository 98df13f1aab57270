/*
 * Integrates one shell's flight tick by tick from the muzzle and reports where it crosses a target
 * height, going down and, if it rose through that height first, going up. simulate wraps the
 * private fly loop. residual and airTimeToRange pick whichever crossing lies nearer a wanted
 * horizontal distance, using the same test so that the time matches the point that was scored.
 * samplePath runs the same loop while recording a polyline, then trims the polyline so it ends
 * exactly at the landing point. No state is kept between calls, and drag and gravity come only
 * from the ExternalBallistics argument.
 */
package net.garrania.ballistic;

import java.util.ArrayList;
import java.util.List;

/**
 * 逐 tick 弹道模拟器：按 Create Big Cannons 推进炮弹的方式积分，
 * 给出穿过目标高度的水平距离与飞行时间，供求解器、自检与地形校验使用。
 * <p>
 * 炮弹从炮口（枢轴沿炮膛 barrelLength 格处）以 velocity 格/tick 沿炮膛出膛，每 tick：
 * {@code a = -v̂·drag(|v|) - (0, g, 0)；pos += v + a/2；v += a}。
 * 穿越目标高度的点在该 tick 的位移段内线性插值（距离与 tick 均为小数）。
 */
public final class TrajectorySimulator {

    private TrajectorySimulator() {
    }

    /** 模拟的最长飞行（tick）；超过仍未落到目标高度视为无解。 */
    public static final int MAX_TICKS = 12000;

    /**
     * 一次模拟的结果。
     *
     * @param horizontalRange 下降段穿过目标高度处离枢轴的水平距离（格）
     * @param airTime         出膛到该点的飞行时间（tick）
     * @param ascendRange     上升段穿过目标高度处的水平距离；炮口已高于目标时为 NaN
     * @param ascendingTime   出膛到上升段穿越点的飞行时间；无则 NaN
     */
    public record Flight(double horizontalRange, double airTime, double ascendRange, double ascendingTime) {

        /** 飞行时间换算为秒（20 tick = 1 秒）。 */
        public double airTimeSeconds() {
            return airTime / 20.0;
        }
    }

    /** 弹道折线上的一点：离枢轴的水平距离与高度。 */
    public record PathPoint(double horizontal, double height) {
    }

    /** 炮口离枢轴的水平距离（格）。 */
    public static double muzzleForwardOffset(double pitchDeg, double barrelLength) {
        // This matches the starting x in fly: pitch 60 with barrelLength 4 gives 4 × 0.5 = 2
        // blocks.
        return barrelLength * Math.cos(Math.toRadians(pitchDeg));
    }

    /** 模拟一发；炮弹在有限飞行内没有从上方落过目标高度时返回 null。 */
    public static Flight simulate(double pitchDeg, double velocity, double barrelLength,
                                  double cannonY, double targetY, ExternalBallistics b) {
        return fly(pitchDeg, velocity, barrelLength, cannonY, targetY, b, null, 0);
    }

    /** 离 horizontalDist 较近的那个穿越点（下降段，或存在时的上升段）与它的距离差；无解时为 NaN。 */
    public static double residual(double pitch, double velocity, double barrelLength, double horizontalDist,
                                  double cannonY, double targetY, ExternalBallistics b) {
        Flight f = simulate(pitch, velocity, barrelLength, cannonY, targetY, b);
        if (f == null) {
            return Double.NaN;
        }
        // The comparison is strict, so a tie goes to the descending crossing. With crossings at 40
        // and 120 and horizontalDist 50, the ascending crossing is chosen and the result is 10.
        return ascendingNearer(f, horizontalDist) ? Math.abs(f.ascendRange() - horizontalDist)
                : Math.abs(f.horizontalRange() - horizontalDist);
    }

    /** 到达 {@link #residual} 所选穿越点的飞行时间（tick）；无解时为 NaN。 */
    public static double airTimeToRange(double pitch, double velocity, double barrelLength,
                                        double cannonY, double targetY, double horizontalDist,
                                        ExternalBallistics b) {
        Flight f = simulate(pitch, velocity, barrelLength, cannonY, targetY, b);
        if (f == null) {
            return Double.NaN;
        }
        return ascendingNearer(f, horizontalDist) ? f.ascendingTime() : f.airTime();
    }

    /**
     * 弹道折线：首点在炮口，此后约每 stepBlocks 格水平距离取一点（沿每 tick 的直线位移段），
     * 末点恰为 {@link #simulate} 的落点 (horizontalRange, targetY)；无解时为空列表。
     */
    public static List<PathPoint> samplePath(double pitch, double velocity, double barrelLength,
                                             double cannonY, double targetY, ExternalBallistics b,
                                             double stepBlocks) {
        List<PathPoint> path = new ArrayList<>();
        Flight f = fly(pitch, velocity, barrelLength, cannonY, targetY, b, path, stepBlocks);
        if (f == null) {
            return new ArrayList<>();
        }
        // Samples from the last tick are added before the crossing test, so some can lie at or
        // past the interpolated landing distance. Removing them keeps the appended landing point
        // last.
        while (!path.isEmpty() && path.get(path.size() - 1).horizontal() >= f.horizontalRange()) {
            path.remove(path.size() - 1);
        }
        path.add(new PathPoint(f.horizontalRange(), targetY));
        return path;
    }

    private static boolean ascendingNearer(Flight f, double horizontalDist) {
        return !Double.isNaN(f.ascendRange())
                && Math.abs(f.ascendRange() - horizontalDist) < Math.abs(f.horizontalRange() - horizontalDist);
    }

    /** 积分核心；path 非 null 时沿途按 stepBlocks 记录折线点（不含落点）。 */
    private static Flight fly(double pitchDeg, double velocity, double barrelLength, double cannonY,
                              double targetY, ExternalBallistics b, List<PathPoint> path, double stepBlocks) {
        // NaN velocity fails the > 0 test, so zero, negative and NaN speeds all give null, and so
        // do infinite or NaN pitches.
        if (!(velocity > 0) || !Double.isFinite(pitchDeg)) {
            return null;
        }
        double rad = Math.toRadians(pitchDeg);
        double cos = Math.cos(rad);
        double sin = Math.sin(rad);
        // The shell starts at the muzzle, barrelLength along the bore from the pivot at cannonY.
        double x = barrelLength * cos;
        double y = cannonY + barrelLength * sin;
        double vx = velocity * cos;
        double vy = velocity * sin;
        double ascendRange = Double.NaN;
        double ascendTime = Double.NaN;
        double nextSample = x;
        if (path != null) {
            path.add(new PathPoint(x, y));
            nextSample = x + stepBlocks;
        }
        for (int tick = 0; tick < MAX_TICKS; tick++) {
            double speed = Math.hypot(vx, vy);
            // Dividing by speed turns the drag magnitude into a factor on each velocity component,
            // so (ax, ay) without gravity points against the motion. At zero speed the division is
            // skipped.
            double drag = speed > 0 ? b.dragAcceleration(speed) / speed : 0;
            double ax = -vx * drag;
            double ay = -vy * drag - b.gravity();
            // Position uses the old velocity plus half of this tick's acceleration, before the
            // velocity is updated. From rest under gravity g, ny = y − g/2 and vy becomes −g.
            double nx = x + vx + ax / 2;
            double ny = y + vy + ay / 2;
            vx += ax;
            vy += ay;
            if (path != null && stepBlocks > 0) {
                // Each multiple of stepBlocks crossed in this tick's segment gets a point with
                // linearly interpolated height. For example, x 10, nx 13, step 2 and nextSample 11
                // give t = 1/3, and sampling stops at 13.
                while (nextSample < nx && nx > x) {
                    double t = (nextSample - x) / (nx - x);
                    path.add(new PathPoint(nextSample, y + (ny - y) * t));
                    nextSample += stepBlocks;
                }
            }
            // Only the first upward crossing is kept; the NaN check ignores later ones.
            if (y < targetY && ny >= targetY && Double.isNaN(ascendRange)) {
                double t = (targetY - y) / (ny - y);
                ascendRange = x + (nx - x) * t;
                ascendTime = tick + t;
            } else if (y >= targetY && ny < targetY) {
                // y 12, ny 8 and targetY 10 give t = 0.5, so the landing is midway along the
                // segment, at tick + 0.5.
                double t = (y - targetY) / (y - ny);
                return new Flight(x + (nx - x) * t, tick + t, ascendRange, ascendTime);
            }
            x = nx;
            y = ny;
            // Once the shell is below the target with no upward velocity, the loop stops early and
            // reports no landing.
            if (y < targetY && vy <= 0) {
                return null;
            }
        }
        return null;
    }
}
