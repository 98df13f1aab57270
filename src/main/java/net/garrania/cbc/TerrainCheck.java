/*
 * Walks a simulated trajectory through the world before firing or ranging and reports whether
 * terrain blocks it. Path points carry horizontal distance and height, and they are placed into
 * world space along the yaw direction from the origin. The muzzle stretch is sampled every 0.25
 * blocks for solid collision shapes. The rest of the path is ray-clipped segment by segment and
 * stops a margin short of the landing point. The first unloaded position gives UNKNOWN.
 */
package net.garrania.cbc;

import java.util.List;

import net.garrania.ballistic.TrajectorySimulator;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

/**
 * 开火/测距前沿弹道查地形：撞到固体返回 BLOCKED，
 * 弹道经过未加载区块返回 UNKNOWN，否则 CLEAR。
 *
 * 扫描分两段：
 *  - 炮口区：沿前两个路径点的方向，从 LEAD_IN 到 MUZZLE_ZONE 按 MUZZLE_SAMPLE 逐点查固体碰撞箱
 *  - 其余：沿路径点相邻段 clip，直到落点前 tailMargin 格
 */
public final class TerrainCheck {

    /** 炮口区逐点采样的起点（离炮口的格数）。 */
    public static final double LEAD_IN = 1.0;

    /** 炮口区长度（格）：撞点离炮口小于此距离算卡在炮口。 */
    public static final double MUZZLE_ZONE = 6.0;

    /** 落点前不扫的最小余量（格）。 */
    public static final double MIN_TAIL_MARGIN = 6;

    /**
     * Not read by check.
     */
    public static final double STEP_BLOCKS = 4.0;

    /** 炮口区采样步长（格）。 */
    public static final double MUZZLE_SAMPLE = 0.25;

    public enum Kind {
        CLEAR,      // 扫到落点前无固体
        BLOCKED,    // 中途撞固体
        UNKNOWN     // 弹道经过未加载区块，或无弹道可查
    }

    /** @param beyondMuzzle 撞点距炮口多远。 */
    public record Result(Kind kind, double distance, double beyondMuzzle) {
        private static final Result CLEAR = new Result(Kind.CLEAR, 0, 0);
        public boolean blocked() { return kind == Kind.BLOCKED; }
        public boolean unknown() { return kind == Kind.UNKNOWN; }
        /** 撞点离炮口 < MUZZLE_ZONE 格 = 卡在炮口。 */
        public boolean atMuzzle() { return kind == Kind.BLOCKED && beyondMuzzle < TerrainCheck.MUZZLE_ZONE; }
    }

    private TerrainCheck() {}

    public static Result check(Level level, double oX, double oY, double oZ, double yaw,
                               double targetRange, List<TrajectorySimulator.PathPoint> path) {
        if (level == null || path.size() < 2) {
            return new Result(Kind.UNKNOWN, 0, 0);
        }
        // A horizontal distance h maps to world offset (−sin yaw·h, cos yaw·h).
        double ch = Math.cos(Math.toRadians(yaw));
        double sh = -Math.sin(Math.toRadians(yaw));
        double muzzleHorizontal = path.get(0).horizontal(); // 炮口处的水平距离（path 首点）
        // The scan never goes past the requested target range, even when the path extends further.
        double reach = Math.min(path.get(path.size() - 1).horizontal(), targetRange);
        // The margin is 2% of reach with a minimum of 6 blocks, e.g. reach 500 gives 10 and reach
        // 200 gives 6.
        double tailMargin = Math.max(MIN_TAIL_MARGIN, reach * 0.02);
        TrajectorySimulator.PathPoint p0 = path.get(0);
        TrajectorySimulator.PathPoint p1 = path.get(1);
        Vec3 muzzlePos = new Vec3(oX + sh * p0.horizontal(), p0.height(), oZ + ch * p0.horizontal());
        Vec3 nextPos = new Vec3(oX + sh * p1.horizontal(), p1.height(), oZ + ch * p1.horizontal());
        Vec3 muzzleAxis = nextPos.subtract(muzzlePos);
        Vec3 prev = null;
        // 炮口区：沿出膛方向逐点查固体，撞到即卡在炮口
        if (muzzleAxis.lengthSqr() > 1e-9 && level.isLoaded(BlockPos.containing(muzzlePos))) {
            Vec3 unit = muzzleAxis.normalize();
            // t runs 1.0, 1.25 … 6.0, which is 21 samples; the 1e-6 guard keeps the last sample
            // despite floating-point drift.
            for (double t = LEAD_IN; t <= MUZZLE_ZONE + 1e-6; t += MUZZLE_SAMPLE) {
                Vec3 at = muzzlePos.add(unit.scale(t));
                if (!level.isLoaded(BlockPos.containing(at))) {
                    break;
                }
                if (isSolidAt(level, at)) {
                    return new Result(Kind.BLOCKED, p0.horizontal() + t, t);
                }
            }
            // The clip chain starts at the end of the muzzle zone, so no gap is left between the
            // two scans.
            prev = muzzlePos.add(unit.scale(MUZZLE_ZONE));
        }
        // 炮口区之后到落点前 tailMargin 格：相邻点之间 clip
        double from = muzzleHorizontal + MUZZLE_ZONE;
        double to = reach - tailMargin;
        for (TrajectorySimulator.PathPoint p : path) {
            double horizontal = p.horizontal();
            // Points inside the muzzle zone were already covered by sampling.
            if (horizontal < from) continue;
            if (horizontal > to) break;
            Vec3 pt = new Vec3(oX + sh * horizontal, p.height(), oZ + ch * horizontal);
            if (!level.isLoaded(BlockPos.containing(pt))) return new Result(Kind.UNKNOWN, horizontal, horizontal - muzzleHorizontal);
            // With no previous point there is no segment to clip, so the first point is tested as
            // a single block.
            if (prev == null) {
                if (isSolidAt(level, pt)) return new Result(Kind.BLOCKED, horizontal, horizontal - muzzleHorizontal);
            } else if (clips(level, prev, pt)) {
                return new Result(Kind.BLOCKED, horizontal, horizontal - muzzleHorizontal);
            }
            prev = pt;
        }
        return Result.CLEAR;
    }

    private static BlockHitResult clip(Level level, Vec3 from, Vec3 to) {
        // COLLIDER with no fluids means only blocks with collision shapes stop the ray, so water
        // and lava pass.
        return level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.empty()));
    }

    private static boolean clips(Level level, Vec3 from, Vec3 to) {
        return clip(level, from, to).getType() != HitResult.Type.MISS;
    }

    /** 该点所在方块有非空碰撞箱。 */
    private static boolean isSolidAt(Level level, Vec3 at) {
        BlockPos pos = BlockPos.containing(at);
        return !level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }

}
