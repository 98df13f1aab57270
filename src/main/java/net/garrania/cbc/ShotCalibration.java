/*
 * Learns one range-scale factor k from where shells actually land, so aiming gets more accurate
 * over time. recordShot stores the firing state and starts tracking one shell. tick is then called
 * each game tick: it follows the shell until it has been still near the target height for a few
 * ticks, has been missing too long, or has flown past the timeout, and then it calls learn once.
 * learn checks the shot through guardReason, then moves k toward the residual. save and load keep
 * k and the shot count in NBT.
 */
package net.garrania.cbc;

import java.util.Locale;
import java.util.UUID;

import net.garrania.GarraNia;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * 开了就学弹着差，越打越准——只校距离那一维（射程系数 k）。
 *
 * 发射时记下意图落点、解算射程、解算飞行时间和载具水平速度；炮弹停住或消失后，
 * 取落点相对意图落点沿载具水平速度方向的偏移，除以解算射程得到残差，k += 学习率 × 残差。
 */
public final class ShotCalibration {

    /** 每条日志必带此前缀。 */
    public static final String PREFIX = "[射程标定]";

    /**
     * The default k holds until shots are learned, and load also keeps it when the saved value is
     * rejected; K_CLAMP bounds both a single residual and k itself.
     */
    private static final double DEFAULT_K = 0.05;
    private static final double K_CLAMP = 0.15;
    private static final double LEARNING_RATE = 0.25;
    /** 载具水平速度要超过这个值才学（基本不动时 k 不可观测）。 */
    private static final double MIN_SPEED = 0.05;
    /** 实测飞行时间与解算飞行时间的相对偏差上限。 */
    private static final double AIRTIME_TOLERANCE = 0.4;
    /** 前 N 发无条件逐条打印, 之后只在 k 明显变化时才打。 */
    private static final int VERBOSE_SHOTS = 10;
    /** k 的变化小于此值视为不明显。 */
    private static final double QUIET_DELTA = 0.002;

    /**
     * Only the learn and load paths change k; it always stays within ±K_CLAMP.
     */
    private double k = DEFAULT_K;
    private int learnedShots;

    // ---- 当前在飞的弹 ----
    @Nullable
    private UUID shellId;
    /**
     * Updated on every tick that sees the shell, so a shell that vanishes is learned at its last
     * seen position.
     */
    private Vec3 lastPos = Vec3.ZERO;
    private long fireTick = -1L;     // 发射 tick（算飞行时间）
    private long lastSeenTick = -1L; // 最后一次看见弹的 tick（消失那发的飞行时间用）
    private int stillTicks;          // 连续“静止且接近目标高度”的 tick 数 → 落地确认
    private Vec3 target = Vec3.ZERO;     // 发射那刻意图落点
    private double solvedRange;          // 解算射程（水平距离）
    private Vec3 shipVelH = Vec3.ZERO;   // 发射那刻载具水平速度
    private double solvedAirTime;        // 发射那刻解算飞行时间（tick）

    public double k() { return k; }

    private final ShellChunkKeeper keeper = new ShellChunkKeeper();

    /** 发射那刻调：记意图落点 + 发射那刻的载具状态 + 炮弹实体，开始追踪。 */
    public void recordShot(ServerLevel level, Vec3 pivot, Vec3 target, Vec3 shipVel, double solvedAirTime, Entity shell) {
        this.shellId = shell.getUUID();
        this.lastPos = shell.position();
        this.fireTick = level.getGameTime();
        this.lastSeenTick = this.fireTick;
        this.stillTicks = 0;
        this.target = target;
        // Only the horizontal part is kept, because the residual is measured along the vehicle's
        // ground direction.
        this.shipVelH = new Vec3(shipVel.x, 0.0, shipVel.z);
        this.solvedAirTime = solvedAirTime;
        // Horizontal distance from pivot to target, e.g. pivot (0,_,0) and target (30,_,40) give
        // 50 blocks; later divided into the offset.
        this.solvedRange = Math.hypot(target.x - pivot.x, target.z - pivot.z);
        this.missingTicks = 0; // 新发 → 重置"弹不见"计数
    }

    private static final int MISSING_GRACE_TICKS = 100; // 弹不见的容忍 tick 数，超过才放弃追踪
    private int missingTicks;

    /** 每 tick 调：追弹位置 + 落地确认; 停住、消失或超时就学。 */
    public void tick(ServerLevel level) {
        if (shellId == null) {
            return; // 没在飞的弹
        }
        long now = level.getGameTime();
        Entity e = level.getEntity(shellId);
        // A null, removed or dead entity all count as missing; the shell may only be briefly out
        // of reach.
        boolean gone = e == null || e.isRemoved() || !e.isAlive();
        double tof = now - fireTick;
        if (gone) {
            // 弹暂时取不到时先等待，超过宽限或飞行超时才按最后看见的位置学
            missingTicks++;
            // Tracking is abandoned after more than 100 consecutive missing ticks, or once total
            // flight reaches 1200 ticks.
            boolean timedOut = missingTicks > MISSING_GRACE_TICKS || tof >= TRACK_TIMEOUT_TICKS;
            if (!timedOut) {
                return;
            }
            shellId = null;
            keeper.release(level);
            // Uses the time of the last sighting rather than now, and at least 1 tick, so the
            // air-time guard compares realistic flight lengths.
            learn(level, lastPos, Math.max(1L, lastSeenTick - fireTick), true);
            return;
        }
        missingTicks = 0; // 看见弹 → 重置 miss 计数
        lastSeenTick = now;
        // The keeper holds the shell's chunk while it is tracked; every path that stops tracking
        // releases it first.
        keeper.keep(level, e);
        lastPos = e.position();
        // 落地确认：速度几乎为零且高度接近意图落点高度
        boolean levelAtTarget = Math.abs(e.getY() - target.y) <= LANDED_HEIGHT_TOLERANCE;
        // Squared speed below 1e-4 means less than 0.01 blocks per tick.
        if (e.getDeltaMovement().lengthSqr() < 1.0e-4 && levelAtTarget) {
            stillTicks++;
        } else {
            stillTicks = 0;
        }
        // 连续 LANDED_STILL_TICKS 停住, 或飞行超时兜底 → 学
        if (stillTicks >= LANDED_STILL_TICKS || tof >= TRACK_TIMEOUT_TICKS) {
            shellId = null;
            keeper.release(level);
            learn(level, lastPos, tof, gone);
        }
    }

    // 落地确认: 连续 N tick 停住且高度与 target.y 相差不超过容忍值
    private static final int LANDED_STILL_TICKS = 3;
    private static final double LANDED_HEIGHT_TOLERANCE = 3.0;
    // 飞行超时兜底: 弹 N tick 未确认落地就直接学
    private static final int TRACK_TIMEOUT_TICKS = 1200;

    /**
     * 弹停住/消失 → 学。
     * 落点相对意图落点沿载具水平速度方向的偏移 ÷ 解算射程 = 残差；残差超出 ±K_CLAMP 不学，
     * 否则 k += LEARNING_RATE × 残差，并夹到 ±K_CLAMP。
     */
    private void learn(ServerLevel level, Vec3 land, double flightTicks, boolean gone) {
        String reject = guardReason(flightTicks);
        if (reject != null) {
            line("这一发不学（%s）：落点=%s 飞行 %.0f tick（解算 %.0f）解算射程 %.1f 格 | k 仍是 %.4f（已学 %d 发）",
                reject, vec(land), flightTicks, solvedAirTime, solvedRange, k, learnedShots);
            return;
        }
        // guardReason has already required a horizontal speed of at least MIN_SPEED, so the
        // normalized axis is defined.
        Vec3 axis = shipVelH.normalize();
        double along = land.subtract(target).dot(axis);
        // Example: landing 2 blocks ahead along the axis at range 50 gives a residual of 0.04;
        // with k 0.05, k becomes 0.05 + 0.25×0.04 = 0.06.
        double deltaK = along / solvedRange;
        // A residual above 0.15 in size means a landing offset too large for range error alone, so
        // that shot is dropped.
        if (Math.abs(deltaK) > K_CLAMP) {
            line("这一发不学（残差 %.4f 超出 ±%.2f，多半打到别的东西）：落点=%s 偏移 %+.2f 格 | k 仍是 %.4f",
                deltaK, K_CLAMP, vec(land), along, k);
            return;
        }
        double before = k;
        k += deltaK * LEARNING_RATE;
        k = Math.max(-K_CLAMP, Math.min(K_CLAMP, k));
        learnedShots++;
        // 前 VERBOSE_SHOTS 发全打, 之后只在 k 变化达到阈值时才打
        if (learnedShots <= VERBOSE_SHOTS || Math.abs(k - before) >= QUIET_DELTA) {
            line("学到一发：落点偏移 %+.2f 格 ÷ 射程 %.1f 格 ⇒ **还差 %.4f，k: %.4f → %.4f**（第 %d 发，%s）| 下一发枢轴前移 = %.2f 格（k × 射程）",
                along, solvedRange, deltaK, before, k, learnedShots, gone ? "消失" : "停住",
                k * solvedRange);
        }
    }

    /** 非 null → 返回这一发不学的原因。 */
    @Nullable
    private String guardReason(double flightTicks) {
        // Checks run in order, and the first failure is the reason that gets logged.
        if (shipVelH.length() < MIN_SPEED) return "载具几乎没动，k 不可观测";
        if (solvedRange <= 1.0) return String.format(Locale.ROOT, "射程太短（解算射程 %.1f 格）", solvedRange);
        if (solvedAirTime <= 0.0) return "没有解算飞行时间";
        // With a solved air time of 40 ticks, flights of 24 to 56 ticks pass.
        if (Math.abs(flightTicks - solvedAirTime) > solvedAirTime * AIRTIME_TOLERANCE) {
            return String.format(Locale.ROOT, "飞行时间对不上（实际 %.0f / 解算 %.0f tick）", flightTicks, solvedAirTime);
        }
        return null;
    }

    public void save(CompoundTag tag) {
        tag.putDouble("RangeScaleK", k);
        tag.putInt("RangeScaleShots", learnedShots);
    }

    public void load(CompoundTag tag) {
        // 存盘的 k 不是有限值或超出 ±K_CLAMP 时保持默认值
        if (tag.contains("RangeScaleK")) {
            double saved = tag.getDouble("RangeScaleK");
            if (Double.isFinite(saved) && Math.abs(saved) <= K_CLAMP) {
                k = saved;
            }
        }
        // A missing key reads as 0 from CompoundTag.getInt.
        learnedShots = tag.getInt("RangeScaleShots");
    }

    private static String vec(Vec3 v) {
        return String.format(Locale.ROOT, "(%.2f, %.2f, %.2f)", v.x, v.y, v.z);
    }

    private static void line(String fmt, Object... args) {
        try {
            // Throwable is caught so that a formatting error only logs a warning and never breaks
            // the tick that called line.
            GarraNia.LOGGER.info(PREFIX + " " + String.format(Locale.ROOT, fmt, args));
        } catch (Throwable t) {
            GarraNia.LOGGER.warn(PREFIX + " ⚠️ 日志格式化失败: [{}] -> {}", fmt, t.toString());
        }
    }
}
