/*
 * Drives one adjacent Create Big Cannons mount from the server tick. The tick probes the assembled
 * cannon every PROBE_INTERVAL ticks and caches what it finds. While a target is set, it solves the
 * pitch and yaw, slews the mount a bounded step each tick, and fires through the contraption's
 * redstone handler once the aim has settled. Arc choice combines FLAT, HIGH and AUTO modes with a
 * terrain check along a sampled path; when no arc is usable, a diagnostic is stored as a
 * translation key plus two numbers. When SableCompat reports the physics layer loaded, platform
 * velocity adds a lead term, a cheap re-solve on every tick and a world-to-local aim conversion.
 * An outside master can link itself and schedule fire ticks; write/read persist and sync the
 * state, and the goggle tooltip renders the cached values.
 */
package net.garrania.block.entity;

import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.infrastructure.config.AllConfigs;

import java.util.List;
import java.util.Locale;

import net.garrania.GarraNia;
import net.garrania.ballistic.ArcMode;
import net.garrania.ballistic.BallisticSolver;
import net.garrania.ballistic.CannonSpec;
import net.garrania.ballistic.FireMode;
import net.garrania.ballistic.FiringSolution;
import net.garrania.ballistic.TrajectorySimulator;
import net.garrania.cbc.ActiveBallistics;
import net.garrania.cbc.CannonProbe;
import net.garrania.cbc.ProbedCannon;
import net.garrania.cbc.SableCompat;
import net.garrania.cbc.ShotCalibration;
import net.garrania.cbc.TerrainCheck;
import net.garrania.registry.ModBlockEntities;
import net.garrania.util.PosDisplay;
import net.garrania.util.Texts;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import rbasamoyai.createbigcannons.cannon_control.cannon_mount.CannonMountBlockEntity;
import rbasamoyai.createbigcannons.cannon_control.contraption.AbstractMountedCannonContraption;
import rbasamoyai.createbigcannons.cannon_control.contraption.PitchOrientedContraptionEntity;
import rbasamoyai.createbigcannons.munitions.big_cannon.AbstractBigCannonProjectile;

/**
 * 炮控节点方块实体：单炮解算 + 火炮转向。关联一个相邻的 CBC 炮架。
 * <ol>
 *   <li>{@link #tick} 周期用 {@link CannonProbe} 探测装配参数（见 {@link #probeAndCache}）。</li>
 *   <li>有目标时 {@link BallisticSolver} 解算俯仰角与方位角。</li>
 *   <li>每 tick 朝目标姿态步进，写入 {@link CannonMountBlockEntity}。</li>
 * </ol>
 * 射击经 {@link AbstractMountedCannonContraption#onRedstoneUpdate} 触发。
 */
public class FireControlNodeBlockEntity extends KineticBlockEntity implements IHaveGoggleInformation {

    /**
     * Returned unchanged by calculateStressApplied, so the node draws this stress whatever its
     * speed.
     */
    public static final float STRESS_BASE = 8f;
    /** 转速（RPM）→ 最大转角速度（°/tick）。 */
    private static final float SLEW_PER_RPM = 0.015f;
    /** 每 tick 转角步长的下限（度）。 */
    private static final float MIN_STEP_DEG = 0.3f;
    /** 对准判定容差（度）：偏差小于此值视为到位。 */
    private static final float SETTLE_DEG = 0.05f;
    /** 重新解算间隔（tick）。 */
    private static final int RECALC_INTERVAL = 20;
    /** 装配探测间隔（tick）。 */
    private static final int PROBE_INTERVAL = 40;
    /** 装药长度 ≥ 身管长 × 此值即提示身管过短。 */
    private static final float CHARGE_LENGTH_WARN_RATIO = 0.60f;
    /** 比例未知时，最大射程低于此值（格）即提示身管过短。 */
    private static final float ABSURD_RANGE = 20.0f;

    /**
     * Left null until refreshCannon finds a mount; tickBody calls refreshCannon again whenever
     * cannon() stops resolving it. It is written to NBT as three ints behind a HasMount flag.
     */
    @Nullable private BlockPos mountPos;     // 关联的 CBC 炮架（相邻）
    // 探测到的装配参数
    private int probedCharges;
    private int probedMaxCharges;
    private int probedBarrelBlocks;
    /**
     * Kept as an empty string rather than null so the equals comparisons in probeAndCache and the
     * tooltip helpers never need null checks.
     */
    private String probedMaterial = "";
    private int probedChambers;
    /** 预计横向散布（格）。 */
    private float probedSpread;
    /** 横向散布的下限（格）。 */
    private static final double LATERAL_FLOOR_BLOCKS = 1.5;
    /** 预计纵向（沿射向）散布（格），由俯仰差分得出。 */
    private float probedSpreadInLine;
    /** 散布不再受身管长影响所需的身管格数，见 {@link ProbedCannon#spreadFreeBarrelBlocks}。0=无从判定。 */
    private int probedSpreadFree;
    /**
     * Total velocity for the whole charge stack; computeMaxRange and solveForTarget divide it by
     * the charge count before building a CannonSpec.
     */
    private float probedVelocity;       // 探测到的炮口速度
    private float probedMinPitch;
    private float probedMaxPitch;
    /** 炮管材料的最大承受装药数 */
    private int probedMaterialMaxStress;
    /** 炮闩强度 */
    private int probedBreechStrength;
    private String probedBreechName = "";
    /** 每格身管所需的最低速度；用于卡弹检查 */
    private float probedMinVelPerBarrel;
    /** 装药总威力；用于卡弹检查 */
    private float probedChargePower;
    private String probedShellItemId = "";
    private String probedPropellantId = "";
    private int probedPropellantPower;
    private int probedPropellantMaxPower;
    /** 装药长度（米）；用于身管过短检查 */
    private float probedChargeLengthMeters;
    /** 身管长度（米） */
    private float probedBarrelMeters;
    /** 炮弹会卡在身管里（squib） */
    private boolean probedSquib;
    /**
     * Feeds safeRange, which turns it into probedMinSafeRange together with the barrel length.
     */
    private float probedExplosionPower;
    /** 当前装药下的最大射程（格）；0=未装载/未解算。 */
    private float probedMaxRange;
    /** 最小安全距离（格）；0=未探测。 */
    private float probedMinSafeRange;
    /** 上次算射程所用的身管长 */
    private double probedBarrelLengthForRange = -1.0;
    /**
     * Cleared by verifyMaster once the position is loaded and no longer holds a
     * FireControlCoordinatorBlockEntity, and by onRemoved.
     */
    @Nullable private BlockPos masterPos;   // 归属的集控协调器（空=脱机）

    // 目标 + 解算结果
    private boolean hasTarget;
    /**
     * Set only by aimAt. targetY is the requested height; the height actually solved for is
     * aimHeight, which resolveAimHeight may snap to the ground.
     */
    private double targetX, targetY, targetZ;
    /** 实际瞄准高度：贴地时为地表高度，否则为 targetY。 */
    private double aimHeight;
    /**
     * When Sable is loaded these hold angles already converted into the mount's local frame by
     * applySolution; stepTowards compares them directly with the mount's yaw and pitch offsets.
     */
    private float targetPitch;
    private float targetYaw;
    /** 正在转向目标姿态（不可发射）。 */
    private boolean aiming;
    /**
     * Raised by fire() or when pendingFireTick comes due. tickBody consumes it through tryFire
     * only while aiming is false, so a shot waits for the slew to finish.
     */
    private boolean fireQueued;
    /** 上一发击发后找不到炮弹；下一次探测到有装药即复位。 */
    private boolean lastFireFailed;
    /**
     * True only after applySolution; every failed full solve clears it. isAimed needs it, and the
     * tracking branch skips stepping without it.
     */
    private boolean solvable;
    /**
     * Counts down only inside the aiming or tracking branches of tickBody. Setting it to 0 forces
     * a full solveForTarget on the next such tick.
     */
    private int recalcCooldown;
    /**
     * Starts at 0, so the first server tick probes at once; after that it probes every
     * PROBE_INTERVAL ticks.
     */
    private int probeCooldown;
    private ArcMode arcMode = ArcMode.AUTO;
    /** 实际选用的弹道：0=无解 / 1=FLAT / 2=HIGH。 */
    private byte arcChoice;
    /** 弹道选择说明的翻译键（无则空）。 */
    private String arcNoteKey = "";
    /**
     * Numeric arguments for arcNoteKey. Their meaning depends on the key, for example a blocking
     * distance, or a needed pitch and a limit. arcNoteArgs formats them as whole numbers.
     */
    private double arcNoteA, arcNoteB;
    /** 上次「不可达」诊断的指纹；相同则复用上次结果。 */
    private String diagKey = "";
    /** 上次几何读数精确时的身管长 / 枢轴高度偏移，供 {@link CannonProbe#probe} 兜底。 */
    private double goodBarrelLength = Double.NaN;
    /**
     * Goes with goodBarrelLength. It is reset to 0 together with it when the barrel block count,
     * the chamber count or the material changes.
     */
    private double goodPivotOffsetY = 0;
    /** 已就物理结构的非均匀缩放警告过一次。 */
    private boolean warnedScaled = false;
    /**
     * Sampled only in solveForTarget; cheapResolve reuses these values between full solves when it
     * computes the lead.
     */
    private double platformVelX, platformVelY, platformVelZ;
    /** 炮台枢轴坐标（供平台运动判定与标定）。 */
    private double probedPlotPivotX, probedPlotPivotY, probedPlotPivotZ;
    /**
     * Seeds BallisticSolver.solveNear in cheapResolve. aimAt and setArcMode null it, so tracking
     * falls back to a full solve until a new solution exists.
     */
    private FiringSolution lastSolution;
    private CannonSpec lastSpec;
    /** 平台正在移动（用于显示）。 */
    private boolean platformMoving;

    /** 平台运动的提前量（tick）= k · range / |v_h|；水平速度过小或无射程时为 0。 */
    private double leadTicksNow() {
        // Example: with platform velocity (0.3, 0.4) the horizontal speed is 0.5; with
        // solutionRange 200 and a calibration k of 0.1, the lead is 0.1 × 200 / 0.5 = 40 ticks.
        double speedH = Math.hypot(platformVelX, platformVelZ);
        // Below 0.02 blocks/tick, or with no range from a previous solve, no lead is applied. This
        // also keeps the division away from a near-zero speed.
        if (speedH < 0.02 || solutionRange <= 0) return 0;
        return calibration.k() * solutionRange / speedH;
    }
    /**
     * Ticked on every server tick, fed each fired shell by tryFire, and saved and loaded with the
     * block entity; leadTicksNow reads its k().
     */
    private final ShotCalibration calibration = new ShotCalibration();
    /** 炮台到目标的水平距离（上次解算时）。 */
    private double solutionRange;
    /** 转速不足以跟上目标姿态。 */
    private boolean rpmShort;
    /** 跟上目标所需的转速；不缺时为 0。 */
    private int rpmNeeded;
    /** 连续步长不足 / 步长足够的 tick 数。 */
    private int rpmShortRun, rpmOkRun;
    /** 误差收敛得比预期慢。 */
    private boolean rpmTrendWorse;
    /** 趋势基线：时间点与当时误差，每 {@link #RPM_TREND_INTERVAL} tick 滚动一次。 */
    private long rpmTrendTick;
    /**
     * Error measured at rpmTrendTick; updateRpmShort compares later errors against it to decide
     * whether convergence is too slow.
     */
    private double rpmTrendError;
    /** 上次同步给客户端的所需转速。 */
    private int rpmNeededSynced;
    /** 上次同步转速状态的 tick。 */
    private long rpmSyncTick;
    /**
     * Minimum gap between syncs caused only by a change in rpmNeeded; a flip of rpmShort itself
     * syncs at once.
     */
    private static final int RPM_SYNC_INTERVAL = 10;
    /** 连续步长不足多少 tick 才判为转速不足。 */
    private static final int RPM_SHORT_TICKS = 20;
    private static final int RPM_OK_TICKS = 20;
    /** 趋势采样周期（tick）。 */
    private static final int RPM_TREND_INTERVAL = 10;
    /** 每采样周期内误差至少应下降「步长 × tick 数 × 此值」。 */
    private static final double RPM_TREND_PROGRESS = 0.5;
    /** 平台在动，每 tick 跟踪瞄准。 */
    private boolean aimTracking;
    /**
     * Change in the target yaw between consecutive cheap re-solves. stepTowards adds it to the
     * error as a feed-forward so the mount keeps pace with a moving platform. applySolution resets
     * it and cheapResolve sets it again.
     */
    private float aimDriftYaw;
    private float aimDriftPitch;
    /**
     * Game time of the last sendData issued from applySolution; it throttles syncs from cheap
     * re-solves.
     */
    private long lastAimSyncTick;
    /** 跟踪判定的迟滞门槛（格/tick）。 */
    private static final double MOVE_ENTER = 0.02, MOVE_EXIT = 0.01;
    /** 「平台移动中」显示的迟滞门槛（格/tick）。 */
    private static final double TEXT_ENTER = 0.3, TEXT_EXIT = 0.15;
    /**
     * A cheap re-solve syncs to clients only if the aim moved by more than AIM_SYNC_EPS degrees
     * and at least this many ticks have passed since the last aim sync.
     */
    private static final int CHEAP_SYNC_INTERVAL = 5;
    private static final float AIM_SYNC_EPS = 0.01f;
    /** AUTO 模式下锁定的弹道（0=未锁）及锁定时的签名。 */
    private byte arcLatched;
    /**
     * Fingerprint from arcLatchFingerprint recorded when arcLatched was set; a different
     * fingerprint forces decideAuto to choose again.
     */
    private String arcLatchKey = "";
    /**
     * Taken from the chosen FiringSolution. The tooltip divides it by 20 to show seconds, and
     * tryFire hands it to the calibration with each shot.
     */
    private double solutionAirTime;   // 飞行时间（tick）
    /** 差分求纵向散布用的俯仰增量（度）。 */
    private static final double DELTA_DEG = 0.25;
    /**
     * scheduleFire clamps the tick to at least 1, so 0 keeps meaning "nothing scheduled".
     */
    private long pendingFireTick;     // 计划开炮的绝对 tick；0 = 无待发射
    /** 本轮齐射结束的 game time；0=未排。 */
    private long salvoEndTick;

    /** 纵向散布：俯仰 ±{@link #DELTA_DEG} 时落点距离的变化率 × 角散布。 */
    private static double inLineSpread(FiringSolution solution, ProbedCannon probed, double aimY, double targetRange) {
        // Applies the same factor to finalSpread that solveForTarget uses for lateral spread, then
        // converts the result to degrees with Math.toDegrees.
        double sigmaDeg = Math.toDegrees(0.0172275 * probed.finalSpread());
        // Both neighbouring pitches are read on the same branch of the flight as the chosen
        // solution, so the difference measures one curve and not a jump between branches.
        boolean useAscending = prefersAscending(solution.pitch(), probed, aimY, targetRange);
        Double plus = crossingAt(solution.pitch() + DELTA_DEG, probed, aimY, useAscending);
        Double minus = crossingAt(solution.pitch() - DELTA_DEG, probed, aimY, useAscending);
        // If either neighbouring pitch has no crossing at aimY, the in-line spread is reported as
        // 0.
        if (plus == null || minus == null) return 0;
        // Central difference. Example: landing points 410 at +0.25° and 390 at −0.25° give 20 /
        // 0.5 = 40 blocks per degree; with sigmaDeg 0.1 the in-line spread is 4 blocks.
        return Math.abs((plus - minus) / (2 * DELTA_DEG)) * sigmaDeg;
    }

    /** 目标落在上升段交点附近时用上升段。 */
    private static boolean prefersAscending(double pitch, ProbedCannon probed, double aimY, double targetRange) {
        // Simulates the flight at the solved pitch and picks whichever crossing of aimY, rising or
        // falling, lies closer to the target range.
        TrajectorySimulator.Flight flight = TrajectorySimulator.simulate(pitch, probed.muzzleVelocity(),
                probed.barrelLength(), probed.originY(), aimY, probed.ballistics());
        // With no flight, or no rising crossing (NaN), the descending crossing is used.
        if (flight == null || Double.isNaN(flight.ascendRange())) return false;
        // A tie goes to the ascending branch because the comparison is <=.
        return Math.abs(flight.ascendRange() - targetRange) <= Math.abs(flight.horizontalRange() - targetRange);
    }

    @Nullable
    private static Double crossingAt(double pitch, ProbedCannon probed, double aimY, boolean useAscending) {
        // Returns the horizontal distance at which a shot fired at this pitch crosses aimY on the
        // requested branch, or null when the simulation fails or that branch has no crossing.
        TrajectorySimulator.Flight flight = TrajectorySimulator.simulate(pitch, probed.muzzleVelocity(),
                probed.barrelLength(), probed.originY(), aimY, probed.ballistics());
        if (flight == null) return null;
        if (!useAscending) return flight.horizontalRange();
        double ascending = flight.ascendRange();
        return Double.isNaN(ascending) ? null : ascending;
    }

    /** 本炮最近一次拿到的开炮模式。 */
    private FireMode fireMode = FireMode.SALVO;
    /** 地表与目标高度相差不超过此值（格）时贴地瞄准。 */
    private static final double GROUND_SNAP_TOLERANCE = 10.0;
    /**
     * Set by the five-argument aimAt; when true, resolveAimHeight always uses the ground height of
     * the loaded target column.
     */
    private boolean forceGroundAlign;  // 强制按地表高度瞄准

    // ---- 弹道说明翻译键 ----
    private static final String ARC = "block.create_ballistics.fire_control_node.arc.";
    private static final String ARC_MODE_LABEL = ARC + "mode";
    private static final String ARC_AUTO_HIGH = ARC + "auto_high";
    private static final String ARC_AUTO_HIGH_MUZZLE = ARC + "auto_high_muzzle";
    private static final String ARC_AUTO_HIGH_ONLY = ARC + "auto_high_only";
    private static final String ARC_AUTO_NONE = ARC + "auto_none";
    private static final String ARC_AUTO_BOTH_BLOCKED = ARC + "auto_both_blocked";
    private static final String ARC_AUTO_BLOCKED = ARC + "auto_blocked";
    private static final String ARC_FORCED_BLOCKED = ARC + "forced_blocked";
    private static final String ARC_TERRAIN_UNKNOWN = ARC + "terrain_unknown";
    private static final String ARC_FLAT_OUTSIDE = ARC + "flat_outside";
    private static final String ARC_HIGH_OUTSIDE = ARC + "high_outside";
    private static final String ARC_FLAT_AT_LIMIT = ARC + "flat_at_limit";
    private static final String ARC_HIGH_AT_LIMIT = ARC + "high_at_limit";
    private static final String ARC_TOO_CLOSE = ARC + "too_close";
    private static final String ARC_NOT_LOADED = ARC + "not_loaded";
    private static final String ARC_MUZZLE_BLOCKED = ARC + "muzzle_blocked";
    /** 所需俯仰超出极限不足此值（度）时报「接近极限」。 */
    private static final double NEAR_LIMIT_DEG = 2.0;

    public FireControlNodeBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /**
     * Convenience constructor that takes the type from the mod's block entity registry.
     */
    public FireControlNodeBlockEntity(BlockPos pos, BlockState state) {
        this(ModBlockEntities.FIRE_CONTROL_NODE.get(), pos, state);
    }

    @Override
    public float calculateStressApplied() { return STRESS_BASE; }

    /**
     * Delegates to Create's kinetic speed check; every aiming and stepping path in tickBody
     * requires it.
     */
    public boolean hasRotationPower() { return isSpeedRequirementFulfilled(); }

    /** 关联的 CBC 炮架。 */
    @Nullable
    public CannonMountBlockEntity cannon() {
        // Looks the block entity up again on each call, so a removed or replaced mount yields null
        // instead of a stale reference.
        if (mountPos == null || level == null) return null;
        return level.getBlockEntity(mountPos) instanceof CannonMountBlockEntity m ? m : null;
    }

    /** 扫描相邻方块，关联找到的第一个 CBC 炮架。 */
    public void refreshCannon() {
        if (level == null) return;
        BlockPos found = null;
        // Directions are scanned in Direction.values() order; if several mounts are adjacent, the
        // first one found in that order is linked.
        for (Direction d : Direction.values()) {
            if (level.getBlockEntity(worldPosition.relative(d)) instanceof CannonMountBlockEntity) {
                found = worldPosition.relative(d).immutable();
                break;
            }
        }
        // Saves and syncs only when the link actually changes, including a change from a mount to
        // none.
        if (found != null ? !found.equals(mountPos) : mountPos != null) {
            mountPos = found;
            setChanged();
            sendData();
        }
    }

    /** 炮台就绪：炮架运行中 + 已组装大炮 + 有动力。 */
    public boolean isOperational() {
        CannonMountBlockEntity mount = cannon();
        // All four conditions must hold; a mount that is present but not assembled counts as not
        // operational.
        return mount != null && mount.isRunning() && mount.getContraption() != null && hasRotationPower();
    }

    @Nullable
    public BlockPos getMountPos() { return mountPos; }

    /** 指派/脱除集控。 */
    public void setMaster(@Nullable BlockPos master) {
        // Null-aware equality makes a repeated assignment a no-op, so nothing is saved or synced
        // needlessly.
        if (master == null ? masterPos == null : master.equals(masterPos)) return;
        masterPos = master == null ? null : master.immutable();
        setChanged();
        sendData();
    }

    @Nullable
    public BlockPos getMasterPos() { return masterPos; }

    public boolean isPlatformMoving() { return platformMoving; }

    public boolean isRpmShort() { return rpmShort; }

    /** 所需转速（0=不缺/未判）。 */
    public int getRpmNeeded() { return rpmNeeded; }

    /** 在线 = 已指派集控。 */
    public boolean isOnline() { return masterPos != null; }

    /** 集控所在区块已加载但那里已不是协调器时脱机。 */
    private void verifyMaster() {
        // Does nothing while the master's chunk is unloaded, so the link survives until the
        // position can actually be checked.
        if (masterPos == null || level == null || !level.isLoaded(masterPos)) return;
        if (!(level.getBlockEntity(masterPos) instanceof FireControlCoordinatorBlockEntity)) {
            setMaster(null);
        }
    }

    @Override
    public void tick() {
        super.tick();
        tickBody();
    }

    private void tickBody() {
        // All control logic runs on the server; clients only receive synced fields.
        if (level == null || level.isClientSide) return;
        // The calibration ticks before the mount checks, so it keeps running even while no cannon
        // is linked.
        if (level instanceof ServerLevel sl) calibration.tick(sl);
        CannonMountBlockEntity mount = cannon();
        // A stale cached mount is dropped and the neighbours are scanned again in the same tick.
        if (mount == null || mount.isRemoved()) { // 缓存的炮架已失效 → 重新关联
            refreshCannon();
            mount = cannon();
        }
        if (mount == null) return;

        // verifyMaster runs on the probe schedule, so master loss is noticed within PROBE_INTERVAL
        // ticks rather than on every tick.
        if (--probeCooldown <= 0) {
            probeCooldown = PROBE_INTERVAL;
            probeAndCache(mount);
            verifyMaster();
        }
        // Must run before the branch below, since that branch reads aimTracking. It uses the plot
        // pivot stored by the latest probe.
        updateMotionFlags();

        // 平台在动：每 tick 廉价重解并持续控制；廉价重解失败时按间隔完整重解
        if (hasTarget && hasRotationPower() && aimTracking) {
            if (!solvable || !cheapResolve()) {
                if (--recalcCooldown <= 0) {
                    recalcCooldown = RECALC_INTERVAL;
                    solveForTarget(mount);
                }
            }
            if (solvable) stepTowards(mount, true);
        } else if (aiming && hasTarget && hasRotationPower()) {
            if (--recalcCooldown <= 0) {
                recalcCooldown = RECALC_INTERVAL;
                solveForTarget(mount);
            }
            if (solvable) stepTowards(mount, false);
        }

        // 等待计划开炮时保持对准（调炮或跟踪时上面已步进，不再重复）
        if (pendingFireTick != 0 && !aiming && !aimTracking && hasTarget && solvable && hasRotationPower()) {
            stepTowards(mount, aimTracking);
        }
        // A due schedule turns into fireQueued; the check just below fires in the same tick unless
        // the mount is still slewing.
        if (pendingFireTick != 0 && level.getGameTime() >= pendingFireTick) {
            pendingFireTick = 0;
            fireQueued = true;
            setChanged();
        }
        if (fireQueued && !aiming) tryFire(mount);
    }

    /**
     * 探测炮架装配参数并缓存（供 UI 与解算）；参数有变则重算射程并重新瞄准。
     * 返回探测结果，未探测到返回 {@code null}。
     */
    @Nullable
    private ProbedCannon probeAndCache(CannonMountBlockEntity mount) {
        // Passes the last exact barrel length and pivot offset so the probe has values to fall
        // back on when its own geometry reading is not exact.
        ProbedCannon probed = CannonProbe.probe(level, mount.getBlockPos(), goodBarrelLength, goodPivotOffsetY);
        // Records geometry only while none is stored (NaN). The stored values stay until a
        // structural change resets them below.
        if (probed != null && probed.geometryExact() && !Double.isFinite(goodBarrelLength)) {
            goodBarrelLength = probed.barrelLength();
            goodPivotOffsetY = probed.pivotOffsetY();
        }

        // A null probe maps every field to 0 or an empty string, so losing the cannon reads as a
        // build change once and resets the cached values.
        int charges = probed == null ? 0 : probed.chargeCount();
        int maxCharges = probed == null ? 0 : probed.maxCharges();
        float velocity = probed == null ? 0 : (float) probed.muzzleVelocity();
        float minP = probed == null ? 0 : probed.minPitch();
        float maxP = probed == null ? 0 : probed.maxPitch();

        int barrel = probed == null ? 0 : probed.barrelBlocks();
        String mat = probed == null || probed.materialName() == null ? "" : probed.materialName();
        int chambers = probed == null ? 0 : probed.chamberBlocks();
        int matStress = probed == null ? 0 : probed.materialMaxStress();
        int breechStrength = probed == null ? 0 : probed.breechStrength();
        String breechName = probed == null || probed.breechName() == null ? "" : probed.breechName();
        float minVelPerBarrel = probed == null ? 0 : probed.minVelocityPerBarrel();
        float chargePower = probed == null ? 0 : probed.chargePower();
        String shellId = probed == null || probed.shellItemId() == null ? "" : probed.shellItemId();
        String propellantId = probed == null || probed.propellantItemId() == null ? "" : probed.propellantItemId();
        int propellantPower = probed == null ? 0 : probed.propellantPower();
        int propellantMaxPower = probed == null ? 0 : probed.propellantMaxPower();
        float chargeLen = probed == null ? 0 : (float) probed.chargeLengthMeters();
        float barrelM = probed == null ? 0 : (float) probed.barrelMeters();
        boolean squib = probed != null && probed.squib();

        // 重新装上药 → 复位上一发的失败提示
        if (charges > 0 && lastFireFailed) {
            lastFireFailed = false;
            setChanged();
            sendData();
        }

        float explosion = probed == null ? 0 : probed.shellExplosionPower();
        double barrelLength = probed == null ? 0 : probed.barrelLength();
        // Compares each field of the probe with the cache. Float.compare and Double.compare treat
        // NaN as equal to NaN. probedBarrelLengthForRange starts at −1, so the first probe always
        // takes this branch, even a null probe that yields barrelLength 0.
        if (charges != probedCharges || maxCharges != probedMaxCharges
                || chambers != probedChambers || !mat.equals(probedMaterial)
                || barrel != probedBarrelBlocks
                || Float.compare(velocity, probedVelocity) != 0
                || Float.compare(minP, probedMinPitch) != 0 || Float.compare(maxP, probedMaxPitch) != 0
                || matStress != probedMaterialMaxStress || breechStrength != probedBreechStrength
                || !breechName.equals(probedBreechName)
                || Float.compare(minVelPerBarrel, probedMinVelPerBarrel) != 0
                || Float.compare(chargePower, probedChargePower) != 0
                || !shellId.equals(probedShellItemId) || !propellantId.equals(probedPropellantId)
                || propellantPower != probedPropellantPower
                || propellantMaxPower != probedPropellantMaxPower
                || Float.compare(chargeLen, probedChargeLengthMeters) != 0
                || Float.compare(barrelM, probedBarrelMeters) != 0
                || squib != probedSquib
                || Float.compare(explosion, probedExplosionPower) != 0
                || Double.compare(barrelLength, probedBarrelLengthForRange) != 0) {
            // Only a changed block count, chamber count or material drops the cached geometry; a
            // changed charge or shell keeps it.
            if (barrel != probedBarrelBlocks || chambers != probedChambers || !mat.equals(probedMaterial)) {
                goodBarrelLength = Double.NaN; // 炮身结构变了，旧几何作废
                goodPivotOffsetY = 0;
            }
            probedCharges = charges;
            probedMaxCharges = maxCharges;
            probedBarrelBlocks = barrel;
            // Read straight from the probe here instead of being compared above, so it refreshes
            // only when another field changes.
            probedSpreadFree = probed == null ? 0 : probed.spreadFreeBarrelBlocks();
            probedMaterial = mat;
            probedChambers = chambers;
            probedVelocity = velocity;
            probedMinPitch = minP;
            probedMaxPitch = maxP;
            probedMaterialMaxStress = matStress;
            probedBreechStrength = breechStrength;
            probedBreechName = breechName;
            probedMinVelPerBarrel = minVelPerBarrel;
            probedChargePower = chargePower;
            probedShellItemId = shellId;
            probedPropellantId = propellantId;
            probedPropellantPower = propellantPower;
            probedPropellantMaxPower = propellantMaxPower;
            probedChargeLengthMeters = chargeLen;
            probedBarrelMeters = barrelM;
            probedSquib = squib;
            probedExplosionPower = explosion;
            // The maximum range and the safe range are recomputed from the same barrel length that
            // is stored below for the next comparison.
            probedMaxRange = (float) computeMaxRange(probed, charges, barrelLength).range();
            probedMinSafeRange = safeRange(explosion, barrelLength);
            probedBarrelLengthForRange = barrelLength;
            // 装配变了：有目标则重新解算
            if (hasTarget) { aiming = true; recalcCooldown = 0; }
            setChanged();
            sendData();
        }
        // The plot pivot is refreshed on every successful probe, changed or not;
        // updateMotionFlags, cheapResolve and tryFire read it.
        if (probed != null) {
            Vec3 pp = CannonProbe.plotPivot(probed);
            probedPlotPivotX = pp.x;
            probedPlotPivotY = pp.y;
            probedPlotPivotZ = pp.z;
        }
        return probed;
    }

    /** 当前装药下的最大射程；未装载、身管长未知或结果无效时为 NONE。 */
    private static BallisticSolver.RangeLimit computeMaxRange(
            @Nullable ProbedCannon probed, int charges, double barrelLength) {
        // Returns NONE when the cannon is not loaded or the barrel length is not positive, so
        // probedMaxRange becomes 0 and the tooltip hides the range line.
        if (probed == null || !probed.loaded() || barrelLength <= 0) return BallisticSolver.RangeLimit.NONE;
        // Same per-charge model as solveForTarget. Example: total velocity 12 with 3 charges gives
        // a spec of 4 per charge × 3. A loaded cannon reporting 0 charges is treated as 1 to avoid
        // dividing by zero.
        int loaded = Math.max(1, charges);
        CannonSpec spec = new CannonSpec(probed.muzzleVelocity() / loaded,
                barrelLength, probed.minPitch(), probed.maxPitch(), loaded, loaded, probed.ballistics());
        var limit = BallisticSolver.maxRange(spec);
        // An infinite, NaN or non-positive range is also turned into NONE.
        return !Double.isFinite(limit.range()) || limit.range() <= 0
                ? BallisticSolver.RangeLimit.NONE : limit;
    }

    /** 最小安全距离（格）= 爆炸威力 × 3 + 身管长；无威力时只计身管长。 */
    private static float safeRange(float explosionPower, double barrelLength) {
        // Example: explosion power 4 and barrel length 5 give 4 × 3 + 5 = 17 blocks. A negative
        // barrel length counts as 0.
        double radius = explosionPower > 0 ? explosionPower * 3.0 : 0;
        return (float) (radius + Math.max(0, barrelLength));
    }

    /**
     * 实际瞄准高度：目标区块未加载时为 targetY；
     * forceGroundAlign 时取地表高度，否则仅在地表与 targetY 相差不超过 {@link #GROUND_SNAP_TOLERANCE} 时贴地。
     */
    private double resolveAimHeight() {
        if (level == null) return targetY;
        // Reads the MOTION_BLOCKING heightmap of the target column only when that chunk is loaded;
        // otherwise the requested height is used unchanged.
        BlockPos aim = BlockPos.containing(targetX, targetY, targetZ);
        if (!level.isLoaded(aim)) return targetY;
        int groundY = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, aim).getY();
        if (forceGroundAlign) return groundY;
        // Example: targetY 70 over ground at 64 differs by 6 ≤ 10, so the aim snaps to 64; targetY
        // 90 over the same ground stays at 90.
        return Math.abs(groundY - targetY) <= GROUND_SNAP_TOLERANCE ? groundY : targetY;
    }

    /** 完整解算：探测、选弹道、写入目标姿态。 */
    private void solveForTarget(CannonMountBlockEntity mount) {
        // With no assembled contraption there is nothing to solve; the aim is marked unsolvable
        // and synced.
        PitchOrientedContraptionEntity controller = mount.getContraption();
        if (controller == null) {
            solvable = false;
            setChanged();
            sendData();
            return;
        }
        // Probes again instead of trusting the cache, so the solve uses the current build; if the
        // build changed, this also re-arms aiming.
        ProbedCannon probed = probeAndCache(mount);
        double aimY = resolveAimHeight();
        aimHeight = aimY;
        // A present but unloaded cannon gets the NOT_LOADED note; a null probe leaves the previous
        // note in place.
        if (probed == null || !probed.loaded()) {
            solvable = false;
            if (probed != null) { // 有炮但未装载
                arcNoteKey = ARC_NOT_LOADED; arcNoteA = 0; arcNoteB = 0;
            }
            setChanged();
            sendData();
            return;
        }
        warnIfStructureScaled(probed);
        // 解算器按单包速度 × 装药数建模
        int charges = Math.max(1, probed.chargeCount());
        CannonSpec spec = new CannonSpec(
                probed.muzzleVelocity() / charges, probed.barrelLength(),
                probed.minPitch(), probed.maxPitch(), charges, charges, probed.ballistics());

        double spreadDist = Math.hypot(targetX - probed.originX(), targetZ - probed.originZ());
        // Lateral spread is the hypot of the distance-scaled spread and LATERAL_FLOOR_BLOCKS, so
        // it never drops below 1.5. Example: a scaled spread of 2 gives hypot(2, 1.5) = 2.5
        // blocks.
        probedSpread = (float) Math.hypot(0.0172275 * probed.finalSpread() * spreadDist, LATERAL_FLOOR_BLOCKS);
        // Stored for leadTicksNow, which runs just below; cheapResolve overwrites it between full
        // solves.
        solutionRange = spreadDist;
        // 平台速度：用于提前量
        platformVelX = platformVelY = platformVelZ = 0;
        if (ActiveBallistics.sableLoaded()) {
            Vec3 pv = SableCompat.velocityAt(level, Vec3.atCenterOf(probed.mountPos()));
            platformVelX = pv.x; platformVelY = pv.y; platformVelZ = pv.z;
        }
        double leadTicks = leadTicksNow();
        // Shifts the firing origin by the platform's motion over the lead, so the solver works
        // from where the gun will be.
        double leadX = probed.originX() + platformVelX * leadTicks;
        double leadY = probed.originY() + platformVelY * leadTicks;
        double leadZ = probed.originZ() + platformVelZ * leadTicks;

        List<FiringSolution> solutions = BallisticSolver.solve(spec,
                leadX, leadY, leadZ, targetX, aimY, targetZ);
        // chooseArc may return a diagnostic with a null solution; its note key and arguments are
        // stored either way, so the tooltip can explain a failure.
        ArcSelection pick = chooseArc(spec, solutions, probed, aimY);
        arcChoice = pick.choice();
        arcNoteKey = pick.noteKey();
        arcNoteA = pick.noteA();
        arcNoteB = pick.noteB();
        // In-line spread is computed only for a chosen solution and is 0 otherwise.
        probedSpreadInLine = pick.solution() == null ? 0
                : (float) inLineSpread(pick.solution(), probed, aimY, spreadDist);
        if (pick.solution() == null) {
            solvable = false;
            solutionAirTime = 0;
            setChanged();
            sendData();
            return;
        }
        // lastSpec and lastSolution are saved before applySolution, so cheapResolve can start from
        // this full solve on the next tick.
        lastSpec = spec;
        lastSolution = pick.solution();
        applySolution(pick.solution(), true);
    }

    /** 把解写成目标姿态（物理结构上换算到局部系）。syncNow=立即同步；否则仅在姿态有变且距上次同步够久时同步。 */
    private void applySolution(FiringSolution sol, boolean syncNow) {
        // Converts the world yaw and pitch into the mount's local frame only when Sable is loaded
        // and a mount is linked; otherwise the world angles are used directly.
        float[] localAim = (mountPos == null || !ActiveBallistics.sableLoaded()) ? null
                : SableCompat.worldAimToLocal(level,
                        Vec3.atCenterOf(mountPos), sol.yaw(), sol.pitch());
        float newYaw = localAim == null ? (float) sol.yaw() : localAim[0];
        float newPitch = localAim == null ? (float) sol.pitch() : localAim[1];
        // The yaw change is wrapped, so going from 359° to 1° counts as 2°, not 358°.
        boolean moved = Math.abs(newPitch - targetPitch) > AIM_SYNC_EPS
                || Math.abs(wrapDegrees(newYaw - targetYaw)) > AIM_SYNC_EPS;
        targetYaw = newYaw;
        targetPitch = newPitch;
        solutionAirTime = sol.airTime();
        solvable = true;
        // Clears the feed-forward; cheapResolve sets the drift again right after this call, while
        // a full solve leaves it at 0.
        aimDriftYaw = 0;
        aimDriftPitch = 0;
        long now = level == null ? 0 : level.getGameTime();
        // Full solves sync at once. Cheap re-solves sync only on a real change and at most once
        // every CHEAP_SYNC_INTERVAL ticks, which keeps per-tick tracking from flooding packets.
        if (syncNow || (moved && now - lastAimSyncTick >= CHEAP_SYNC_INTERVAL)) {
            lastAimSyncTick = now;
            setChanged();
            sendData();
        }
    }

    /** 按枢轴处平台速度更新跟踪 / 移动标志（带迟滞）。 */
    private void updateMotionFlags() {
        // Without Sable or a linked mount, both motion flags are forced off, so tickBody never
        // takes the tracking branch.
        if (level == null || mountPos == null || !ActiveBallistics.sableLoaded()) {
            aimTracking = false;
            platformMoving = false;
            return;
        }
        // Samples the platform velocity at the stored plot pivot, not at the mount block.
        double speed = SableCompat.velocityAt(level, new Vec3(probedPlotPivotX, probedPlotPivotY, probedPlotPivotZ))
                .length();
        // Hysteresis: tracking starts above 0.02 and stops only at or below 0.01, so a speed of
        // 0.015 keeps whatever state was already set. The display flag uses the wider 0.3/0.15
        // band.
        aimTracking = aimTracking ? speed > MOVE_EXIT : speed > MOVE_ENTER;
        platformMoving = platformMoving ? speed > TEXT_EXIT : speed > TEXT_ENTER;
    }

    /** 在上次解附近重解（平台跟踪用）；成功时把姿态变化记为漂移前馈。 */
    private boolean cheapResolve() {
        // Needs a previous full solution and its spec as the seed; without them it reports failure
        // and tickBody falls back to a full solve on cooldown.
        if (level == null || mountPos == null || lastSolution == null || lastSpec == null
                || !ActiveBallistics.sableLoaded()) {
            return false;
        }
        // The plot pivot is converted to world space each tick, so the range and origin follow the
        // platform between full solves.
        Vec3 worldPivot = SableCompat.toWorld(level, new Vec3(probedPlotPivotX, probedPlotPivotY, probedPlotPivotZ));
        solutionRange = Math.hypot(targetX - worldPivot.x, targetZ - worldPivot.z);
        double leadTicks = leadTicksNow();
        worldPivot = worldPivot.add(platformVelX * leadTicks, platformVelY * leadTicks, platformVelZ * leadTicks);
        // Reuses aimHeight from the last full solve, so the ground snap is not re-evaluated while
        // tracking.
        FiringSolution fresh = BallisticSolver.solveNear(lastSpec, lastSolution, worldPivot.x, worldPivot.y,
                worldPivot.z, targetX, aimHeight, targetZ);
        if (fresh == null) return false;
        lastSolution = fresh;
        float beforeYaw = targetYaw;
        float beforePitch = targetPitch;
        applySolution(fresh, false);
        // Drift is the change in target this tick; stepTowards adds it to the error so the slew
        // anticipates continued motion.
        aimDriftYaw = wrapDegrees(targetYaw - beforeYaw);
        aimDriftPitch = targetPitch - beforePitch;
        return true;
    }

    /** 物理结构缩放不可用时记一次警告。 */
    private void warnIfStructureScaled(ProbedCannon probed) {
        // Warns at most once per block entity instance, since warnedScaled is not persisted, and
        // only for a mount on a physics structure whose scale SableCompat reports as unusable.
        if (warnedScaled || level == null || !ActiveBallistics.sableLoaded()) return;
        if (!SableCompat.isOnPhysicsStructure(level, probed.mountPos())) return;
        if (SableCompat.scaleIsUsable(level, Vec3.atCenterOf(probed.mountPos()))) return;
        warnedScaled = true;
        // Logs a warning that includes this node's position.
        GarraNia.LOGGER.warn("[\u822a\u7a7a\u5b66] \u8282\u70b9 {} \u6240\u5728\u7684\u7269\u7406\u7ed3\u6784\u88ab\u975e\u5747\u5300\u7f29\u653e\uff1a\u70ae\u53e3\u51e0\u4f55\u8de8\u5750\u6807\u7cfb\u540e\u4e0d\u518d\u51c6\u786e\uff0c\u672c\u8282\u70b9\u7684\u89e3\u7b97\u7ed3\u679c\u4e0d\u53ef\u4fe1",
                worldPosition);
    }

    /** 求解失败的根因。 */
    public enum ArcFail {
        /**
         * Each constant carries a full stage key; shortKey derives a second key from the constant
         * name.
         */
        OUT_OF_RANGE("gui.create_ballistics.stage_nosolution"),
        FLAT_BLOCKED("gui.create_ballistics.stage_flat_blocked"),
        BOTH_BLOCKED("gui.create_ballistics.stage_both_blocked"),
        HIGH_BLOCKED("gui.create_ballistics.stage_high_blocked"),
        FLAT_OUTSIDE("gui.create_ballistics.stage_flat_outside"),
        HIGH_OUTSIDE("gui.create_ballistics.stage_high_outside"),
        FLAT_AT_LIMIT("gui.create_ballistics.stage_flat_at_limit"),
        HIGH_AT_LIMIT("gui.create_ballistics.stage_high_at_limit"),
        TOO_CLOSE("gui.create_ballistics.stage_too_close"),
        NOT_LOADED("gui.create_ballistics.stage_not_loaded"),
        MUZZLE_BLOCKED("gui.create_ballistics.stage_muzzle_blocked");

        private final String langKey;
        ArcFail(String langKey) { this.langKey = langKey; }
        public String langKey() { return langKey; }
        /** 精简标签键。 */
        public String shortKey() { return "gui.create_ballistics.why." + name().toLowerCase(Locale.ROOT); }
    }

    public ArcFail getArcFail() {
        // Maps the stored note key to a failure cause. Any other key, including the empty key and
        // success notes such as ARC_AUTO_HIGH, ARC_TERRAIN_UNKNOWN or ARC_FORCED_BLOCKED, falls to
        // OUT_OF_RANGE.
        return switch (arcNoteKey) {
            case ARC_AUTO_NONE -> ArcFail.FLAT_BLOCKED;
            case ARC_AUTO_BOTH_BLOCKED -> ArcFail.BOTH_BLOCKED;
            case ARC_AUTO_BLOCKED -> ArcFail.HIGH_BLOCKED;
            case ARC_FLAT_OUTSIDE -> ArcFail.FLAT_OUTSIDE;
            case ARC_HIGH_OUTSIDE -> ArcFail.HIGH_OUTSIDE;
            case ARC_FLAT_AT_LIMIT -> ArcFail.FLAT_AT_LIMIT;
            case ARC_HIGH_AT_LIMIT -> ArcFail.HIGH_AT_LIMIT;
            case ARC_TOO_CLOSE -> ArcFail.TOO_CLOSE;
            case ARC_MUZZLE_BLOCKED -> ArcFail.MUZZLE_BLOCKED;
            case ARC_NOT_LOADED -> ArcFail.NOT_LOADED;
            default -> ArcFail.OUT_OF_RANGE;
        };
    }

    public String getArcNoteKey() { return arcNoteKey; }
    public double getArcNoteA() { return arcNoteA; }
    public double getArcNoteB() { return arcNoteB; }

    /** 弹道选择结果：选中的解（null=失败）+ 弹道编号 + 说明键及参数。 */
    private record ArcSelection(@Nullable FiringSolution solution, byte choice, String noteKey,
                                double noteA, double noteB) {}

    /** 按弹道模式选解；AUTO 模式下在签名不变时沿用已锁定的弹道。 */
    private ArcSelection chooseArc(CannonSpec spec, List<FiringSolution> solutions,
                                   ProbedCannon probed, double aimY) {
        FiringSolution flat = findArc(solutions, FiringSolution.Arc.FLAT);
        FiringSolution high = findArc(solutions, FiringSolution.Arc.HIGH);
        // With neither arc in the solver's output, the cause is diagnosed instead of choosing an
        // arc.
        if (flat == null && high == null) return diagnoseUnreachable(spec, probed, aimY);
        // 有解：作废上次不可达诊断
        diagKey = "";
        switch (arcMode) {
            // Forced modes never fall back to the other arc; a missing arc is explained through
            // unavailable.
            case FLAT -> {
                if (flat == null) return unavailable(spec, probed, aimY, FiringSolution.Arc.FLAT);
                return report(flat, probed, aimY, (byte) 1);
            }
            case HIGH -> {
                if (high == null) return unavailable(spec, probed, aimY, FiringSolution.Arc.HIGH);
                return report(high, probed, aimY, (byte) 2);
            }
            default -> {
                // 签名未变则沿用锁定弹道；被挡则如实报告
                String latchKey = arcLatchFingerprint(probed);
                // The latch applies only if the fingerprint is unchanged and an arc was actually
                // latched.
                if (latchKey.equals(arcLatchKey) && arcLatched != 0) {
                    FiringSolution latched = arcLatched == 1 ? flat : high;
                    if (latched != null) {
                        var r = checkTerrain(latched, probed, aimY);
                        // A latched arc blocked past the muzzle is still returned with a
                        // FORCED_BLOCKED note; a block at the muzzle drops the solution.
                        if (r.blocked()) return atMuzzle(r) ? muzzleBlocked(r)
                                : new ArcSelection(latched, arcLatched, ARC_FORCED_BLOCKED, r.distance(), 0);
                        if (r.unknown()) return new ArcSelection(latched, arcLatched, ARC_TERRAIN_UNKNOWN, 0, 0);
                        return new ArcSelection(latched, arcLatched, "", 0, 0);
                    }
                    // 锁定的弹道已无解 → 重选
                }
                // Only a successful choice is latched, so a failed AUTO decision is reconsidered
                // on every solve.
                ArcSelection d = decideAuto(spec, probed, aimY, flat, high);
                if (d.choice() != 0) {       // 只锁成功的选择
                    arcLatched = d.choice();
                    arcLatchKey = latchKey;
                }
                return d;
            }
        }
    }

    /** 锁定签名：模式 + 按 16 格量化的目标点 + 装药数、弹种、最大仰角。 */
    private String arcLatchFingerprint(ProbedCannon probed) {
        // Quantizes the target to 16-block cells with Math.round. Example: x = 100 gives 6.25 → 6
        // and x = 103 gives 6 too, but x = 104 gives 6.5 → 7, which relatches.
        long bx = Math.round(targetX / 16.0), by = Math.round(targetY / 16.0), bz = Math.round(targetZ / 16.0);
        return arcMode + "|" + bx + "|" + by + "|" + bz + "|" + probed.chargeCount() + "|" + probed.shellItemId()
                + "|" + probed.maxPitch();
    }

    /** AUTO 决策：直射未被挡优先，其次曲射；都不行则给出阻挡说明。 */
    private ArcSelection decideAuto(CannonSpec spec, ProbedCannon probed, double aimY,
                                    @Nullable FiringSolution flat, @Nullable FiringSolution high) {
        // An unblocked flat arc wins even when the terrain result is unknown; only the note
        // differs.
        var flatCheck = flat == null ? null : checkTerrain(flat, probed, aimY);
        if (flat != null && !flatCheck.blocked()) {
            return flatCheck.unknown() ? new ArcSelection(flat, (byte) 1, ARC_TERRAIN_UNKNOWN, 0, 0)
                    : new ArcSelection(flat, (byte) 1, "", 0, 0);
        }
        var highCheck = high == null ? null : checkTerrain(high, probed, aimY);
        // 直射无解或被挡 → 曲射
        if (high != null && !highCheck.blocked()) {
            if (flat == null) return highCheck.unknown() ? new ArcSelection(high, (byte) 2, ARC_TERRAIN_UNKNOWN, 0, 0)
                    : new ArcSelection(high, (byte) 2, ARC_AUTO_HIGH_ONLY, 0, 0);
            // For a muzzle block, the note argument is how far beyond the muzzle the obstruction
            // lies, not the plain distance.
            if (atMuzzle(flatCheck)) return new ArcSelection(high, (byte) 2, ARC_AUTO_HIGH_MUZZLE, flatCheck.beyondMuzzle(), 0);
            return new ArcSelection(high, (byte) 2, ARC_AUTO_HIGH, flatCheck.distance(), 0);
        }
        // 两条弹道都被挡
        if (flat != null && high != null) {
            if (atMuzzle(flatCheck)) return muzzleBlocked(flatCheck);
            if (atMuzzle(highCheck)) return muzzleBlocked(highCheck);
            return new ArcSelection(null, (byte) 0, ARC_AUTO_BOTH_BLOCKED, flatCheck.distance(), highCheck.distance());
        }
        // 只有一条解且被挡
        if (flat != null) return new ArcSelection(null, (byte) 0, ARC_AUTO_NONE,
                flatCheck.distance(), spec.maxPitch());
        // Here flat is null, so high was present (chooseArc returned earlier when both were null)
        // and is blocked; the null guard only protects the distance read.
        if (atMuzzle(highCheck)) return muzzleBlocked(highCheck);
        return new ArcSelection(null, (byte) 0, ARC_AUTO_BLOCKED,
                highCheck == null ? 0 : highCheck.distance(), 0);
    }

    /** 指定弹道的地形检查结果。 */
    private ArcSelection report(FiringSolution chosen, ProbedCannon probed, double aimY, byte choice) {
        // Forced FLAT or HIGH mode reports terrain problems but still returns the chosen solution
        // unless the block is at the muzzle.
        var r = checkTerrain(chosen, probed, aimY);
        if (r.blocked()) return atMuzzle(r) ? muzzleBlocked(r)
                : new ArcSelection(chosen, choice, ARC_FORCED_BLOCKED, r.distance(), 0);
        if (r.unknown()) return new ArcSelection(chosen, choice, ARC_TERRAIN_UNKNOWN, 0, 0);
        return new ArcSelection(chosen, choice, "", 0, 0);
    }

    /**
     * A muzzle block always yields no solution, whichever mode chose the arc.
     */
    private static ArcSelection muzzleBlocked(TerrainCheck.Result r) {
        return new ArcSelection(null, (byte) 0, ARC_MUZZLE_BLOCKED, r.beyondMuzzle(), 0);
    }

    /**
     * Null-safe, because decideAuto passes checks that were never run for a missing arc.
     */
    private static boolean atMuzzle(TerrainCheck.Result r) {
        return r != null && r.atMuzzle();
    }

    /** 沿模拟弹道检查地形阻挡。 */
    private TerrainCheck.Result checkTerrain(FiringSolution solution, ProbedCannon probed, double aimY) {
        // Without a level the terrain is reported as UNKNOWN instead of being checked.
        if (level == null) return new TerrainCheck.Result(TerrainCheck.Kind.UNKNOWN, 0, 0);
        // Samples the pitch-plane trajectory with the step argument 4.0; TerrainCheck receives the
        // yaw separately to orient it in the world.
        List<TrajectorySimulator.PathPoint> path =
                TrajectorySimulator.samplePath(solution.pitch(), probed.muzzleVelocity(),
                        probed.barrelLength(), probed.originY(), aimY, probed.ballistics(), 4.0);
        double targetRange = Math.hypot(targetX - probed.originX(), targetZ - probed.originZ());
        return TerrainCheck.check(level, probed.originX(), probed.originY(), probed.originZ(),
                solution.yaw(), targetRange, path);
    }

    /** 指定弹道无解时的诊断：给出所需俯仰角（诊断指纹不变则复用上次结果）。 */
    private ArcSelection unavailable(CannonSpec spec, ProbedCannon probed, double aimY, FiringSolution.Arc want) {
        // The fingerprint is prefixed with the wanted arc, so FLAT and HIGH diagnoses for the same
        // inputs are cached separately.
        String key = want.name() + "|" + diagFingerprint(spec, probed, aimY);
        // An unchanged fingerprint returns the note already stored in the fields, which avoids a
        // wide-range solve on every recalculation.
        if (key.equals(diagKey)) return new ArcSelection(null, (byte) 0, arcNoteKey, arcNoteA, arcNoteB);
        diagKey = key;
        Double need = requiredPitch(spec, probed, aimY, want);
        // If even the widened ±89° range has no solution for this arc, the note is left empty.
        if (need == null) return new ArcSelection(null, (byte) 0, "", 0, 0);
        return outsidePitch(want, need, spec);
    }

    /** 所需俯仰超出极限：不足 {@link #NEAR_LIMIT_DEG} 度报「接近极限」，否则报越界。 */
    private static ArcSelection outsidePitch(FiringSolution.Arc want, double need, CannonSpec spec) {
        boolean flat = want == FiringSolution.Arc.FLAT;
        double limit = flat ? spec.minPitch() : spec.maxPitch();
        // Example for FLAT: minPitch −10 and need −11 give a shortfall of 1 < 2, so AT_LIMIT is
        // reported with the limit; need −15 gives 5, so OUTSIDE is reported with need and limit. A
        // negative shortfall also lands in OUTSIDE.
        double shortfall = flat ? limit - need : need - limit;
        if (shortfall >= 0 && shortfall < NEAR_LIMIT_DEG) {
            return new ArcSelection(null, (byte) 0, flat ? ARC_FLAT_AT_LIMIT
                    : ARC_HIGH_AT_LIMIT, limit, 0);
        }
        return new ArcSelection(null, (byte) 0, flat ? ARC_FLAT_OUTSIDE
                : ARC_HIGH_OUTSIDE, need, limit);
    }

    /** 诊断指纹：影响诊断结果的全部输入。 */
    private String diagFingerprint(CannonSpec spec, ProbedCannon probed, double aimY) {
        // Concatenates the inputs that decide the diagnosis; a change in any of them invalidates
        // the cached note.
        return targetX + "|" + aimY + "|" + targetZ + "|" + probed.muzzleVelocity() + "|" + probed.barrelLength()
                + "|" + spec.minPitch() + "|" + spec.maxPitch();
    }

    /** 两条弹道都无解时定根因：过近、超射程，或所需俯仰超限。 */
    private ArcSelection diagnoseUnreachable(CannonSpec spec, ProbedCannon probed, double aimY) {
        String key = "unreachable|" + diagFingerprint(spec, probed, aimY);
        if (key.equals(diagKey)) return new ArcSelection(null, (byte) 0, arcNoteKey, arcNoteA, arcNoteB);
        diagKey = key;
        double distNow = Math.hypot(targetX - probed.originX(), targetZ - probed.originZ());
        double closest = minReachableRange(probed, aimY);
        // closest > 0 excludes a failed simulation. A target nearer than the range at maximum
        // pitch is reported as too close, with that range as the argument.
        if (closest > 0 && distNow < closest) { // 比最大仰角射程还近
            return new ArcSelection(null, (byte) 0, ARC_TOO_CLOSE, closest, 0);
        }
        // Beyond the cached maximum range an empty note is returned, which getArcFail maps to
        // OUT_OF_RANGE.
        if (probedMaxRange > 0 && distNow > probedMaxRange) return new ArcSelection(null, (byte) 0, "", 0, 0);
        Double needFlat = requiredPitch(spec, probed, aimY, FiringSolution.Arc.FLAT);
        Double needHigh = requiredPitch(spec, probed, aimY, FiringSolution.Arc.HIGH);
        // Within range but with no solution on either arc even at ±89°, the target is reported as
        // too close; without a known maximum range the note is empty.
        if (needFlat == null && needHigh == null) {
            // 在射程内却任何俯仰都无解 → 按过近报告
            if (probedMaxRange > 0 && distNow <= probedMaxRange) {
                return new ArcSelection(null, (byte) 0, ARC_TOO_CLOSE, closest, 0);
            }
            return new ArcSelection(null, (byte) 0, "", 0, 0);
        }
        // When both widened arcs exist, the flat one is reported.
        double need = needFlat != null ? needFlat : needHigh;
        boolean flatSide = needFlat != null;
        return outsidePitch(flatSide ? FiringSolution.Arc.FLAT : FiringSolution.Arc.HIGH, need, spec);
    }

    /** 最大仰角下的水平射程（格）；模拟无结果时为 0。 */
    private double minReachableRange(ProbedCannon probed, double aimY) {
        // Simulates at the maximum pitch; diagnoseUnreachable uses the resulting range as the
        // nearest reachable distance.
        var f = TrajectorySimulator.simulate(probed.maxPitch(), probed.muzzleVelocity(),
                probed.barrelLength(), probed.originY(), aimY, probed.ballistics());
        return f == null ? 0 : f.horizontalRange();
    }

    /** 放开俯仰限位（±89°）后指定弹道所需的俯仰角。 */
    @Nullable
    private Double requiredPitch(CannonSpec spec, ProbedCannon probed, double aimY,
                                 FiringSolution.Arc want) {
        // Widens the pitch limits to ±89° and solves from the unled origin, to find the pitch this
        // arc would need.
        CannonSpec wide = spec.withPitchRange(-89, 89);
        for (FiringSolution s : BallisticSolver.solve(wide, probed.originX(), probed.originY(), probed.originZ(),
                targetX, aimY, targetZ)) {
            if (s.arc() == want) return s.pitch();
        }
        return null;
    }

    @Nullable
    private static FiringSolution findArc(List<FiringSolution> solutions, FiringSolution.Arc arc) {
        for (FiringSolution s : solutions) if (s.arc() == arc) return s;
        return null;
    }

    /** 朝目标姿态步进一次；到位后 keepControl=false 则不再写炮架。 */
    private void stepTowards(CannonMountBlockEntity mount, boolean keepControl) {
        // Reads the mount's current offsets with a partial tick of 0, that is the server-side
        // value.
        float currentYaw = mount.getYawOffset(0);
        float currentPitch = mount.getPitchOffset(0);
        float yawError = wrapDegrees(targetYaw - currentYaw);
        float pitchError = targetPitch - currentPitch;
        // Settled only when both axes are within SETTLE_DEG. The first settled tick clears aiming
        // and syncs it, which is what lets isAimed and tryFire proceed.
        boolean settled = Math.abs(yawError) <= SETTLE_DEG && Math.abs(pitchError) <= SETTLE_DEG;
        if (settled) {
            if (aiming) {
                aiming = false;
                setChanged();
                sendData();
            }
            // Static aiming stops here. Tracking (keepControl) keeps writing, so the drift
            // feed-forward and tiny corrections still apply.
            if (!keepControl) return;
        }
        // Step size follows the node's speed with a floor. Example: 64 RPM gives 0.96°/tick, while
        // 16 RPM gives 0.24, raised to 0.3.
        float step = Math.max(MIN_STEP_DEG, Math.abs(getSpeed()) * SLEW_PER_RPM);
        // Drift is added before clamping, so the feed-forward shares the same per-tick limit as
        // the error.
        mount.setYaw(currentYaw + clamp(yawError + aimDriftYaw, step));
        mount.setPitch(currentPitch + clamp(pitchError + aimDriftPitch, step));
        // Pushes the new pose to the mount's clients after writing it.
        mount.notifyUpdate();
        updateRpmShort(yawError, pitchError, step);
    }

    /** 判定转速是否不足：步长持续不够且误差收敛过慢时亮起，并估算所需转速。 */
    private void updateRpmShort(float yawError, float pitchError, float step) {
        // The demand includes drift, since that is what the clamp limits, while the trend error
        // below uses only the raw error.
        double needed = Math.max(Math.abs(yawError + aimDriftYaw), Math.abs(pitchError + aimDriftPitch));
        boolean clipped = needed > step;
        long now = level == null ? 0 : level.getGameTime();
        double error = Math.hypot(yawError, pitchError);
        if (clipped) {
            // The first clipped tick of a run sets the trend baseline and clears any earlier
            // verdict.
            if (rpmShortRun == 0) {
                rpmTrendTick = now;
                rpmTrendError = error;
                rpmTrendWorse = false;
            }
            rpmShortRun++;
            rpmOkRun = 0;
            long ticks = now - rpmTrendTick;
            if (ticks >= RPM_TREND_INTERVAL) {
                // Example: step 0.3 over 10 ticks expects at least 0.5 × 0.3 × 10 = 1.5° of
                // progress; an error going from 20° to 19° is judged too slow.
                rpmTrendWorse = rpmTrendError - error < RPM_TREND_PROGRESS * step * ticks;
                rpmTrendTick = now;
                rpmTrendError = error;
            }
        } else {
            rpmOkRun++;
            rpmShortRun = 0;
        }
        // Needs RPM_SHORT_TICKS consecutive clipped ticks and a slow trend. One unclipped tick
        // resets the run, but the last trend verdict is kept.
        boolean want = rpmShortRun >= RPM_SHORT_TICKS && rpmTrendWorse;
        if (want) {
            // Example: a 3° demand gives ceil(3 / 0.015) = 200 RPM.
            rpmNeeded = (int) Math.ceil(needed / SLEW_PER_RPM);
        } else if (rpmShort) {
            rpmNeeded = 0;
        }
        // Syncs on a state flip at once, and on a changed figure only every RPM_SYNC_INTERVAL
        // ticks while the warning is on.
        boolean flipped = rpmShort != want;
        boolean valueMoved = want && rpmNeeded != rpmNeededSynced && now - rpmSyncTick >= RPM_SYNC_INTERVAL;
        if (!flipped && !valueMoved) return;
        rpmShort = want;
        rpmNeededSynced = rpmNeeded;
        rpmSyncTick = now;
        setChanged();
        sendData();
    }

    private static float clamp(float value, float step) {
        return Math.max(-step, Math.min(step, value));
    }

    private static float wrapDegrees(float deg) {
        return Mth.wrapDegrees(deg);
    }

    /** 击发，并找出射出的炮弹交给标定；找不到炮弹则记为失败。 */
    private void tryFire(CannonMountBlockEntity mount) {
        if (aiming) return;
        // The queue is cleared before the checks below, so a shot with no contraption is dropped,
        // not retried.
        fireQueued = false;
        // Only a ServerLevel can trigger the contraption and run the calibration.
        if (!(level instanceof ServerLevel serverLevel)) return;
        PitchOrientedContraptionEntity contraption = mount.getContraption();
        if (contraption == null
                || !(contraption.getContraption() instanceof AbstractMountedCannonContraption mounted)) {
            return;
        }
        // The shot is triggered by asking the mounted contraption to handle a powered redstone
        // update.
        mounted.onRedstoneUpdate(serverLevel, contraption, true, 3, mount);
        // Looks for the shell in the same tick as the trigger; finding none counts as a failed
        // shot.
        AbstractBigCannonProjectile shell = nearestShell(serverLevel, contraption);
        boolean failed = shell == null;
        if (failed) {
            GarraNia.LOGGER.info("[\u706b\u63a7] \u8282\u70b9 {} \u51fb\u53d1\u540e\u70ae\u53e3\u9644\u8fd1\u627e\u4e0d\u5230\u5f39\u4e38 \u2014\u2014 \u8fd9\u4e00\u53d1\u6ca1\u6253\u51fa\u53bb\uff08CBC \u5224\u5b9a\u5361\u5f39/\u70b8\u819b\uff09",
                    worldPosition);
        }
        if (shell != null) {
            // Platform velocity at the moment of firing, passed to the calibration with the shot.
            Vec3 velNow = ActiveBallistics.sableLoaded() && mountPos != null
                    ? SableCompat.velocityAt(serverLevel, Vec3.atCenterOf(mountPos)) : Vec3.ZERO;
            int mountX = mountPos == null ? 0 : mountPos.getX();
            int mountY = mountPos == null ? 0 : mountPos.getY();
            int mountZ = mountPos == null ? 0 : mountPos.getZ();
            // With Sable, the stored plot pivot is converted to world space; otherwise the mount's
            // integer block coordinates are used.
            Vec3 pivotUnled = new Vec3(probedPlotPivotX, probedPlotPivotY, probedPlotPivotZ);
            if (ActiveBallistics.sableLoaded()) {
                pivotUnled = SableCompat.toWorld(level, pivotUnled);
            } else {
                pivotUnled = new Vec3(mountX, mountY, mountZ);
            }
            // The calibration receives the requested target (targetY), not the snapped aimHeight.
            calibration.recordShot(serverLevel, pivotUnled, new Vec3(targetX, targetY, targetZ), velNow,
                    solutionAirTime, shell);
        }
        // Saves and syncs only when the failure state flips.
        if (failed != lastFireFailed) {
            lastFireFailed = failed;
            setChanged();
            sendData();
        }
    }

    /** 炮身包围盒外扩 40 格内离中心最近的炮弹。 */
    @Nullable
    private static AbstractBigCannonProjectile nearestShell(ServerLevel level,
                                                            PitchOrientedContraptionEntity contraption) {
        // Both corners are converted separately and the box is rebuilt from their min/max, since a
        // world conversion can swap which corner is smaller.
        AABB plotBox = contraption.getBoundingBox();
        Vec3 cornerA = new Vec3(plotBox.minX, plotBox.minY, plotBox.minZ);
        Vec3 cornerB = new Vec3(plotBox.maxX, plotBox.maxY, plotBox.maxZ);
        if (ActiveBallistics.sableLoaded()) {
            cornerA = SableCompat.toWorld(level, cornerA);
            cornerB = SableCompat.toWorld(level, cornerB);
        }
        AABB search = new AABB(Math.min(cornerA.x, cornerB.x), Math.min(cornerA.y, cornerB.y),
                Math.min(cornerA.z, cornerB.z), Math.max(cornerA.x, cornerB.x), Math.max(cornerA.y, cornerB.y),
                Math.max(cornerA.z, cornerB.z)).inflate(40.0);
        Vec3 center = cornerA.lerp(cornerB, 0.5);
        AbstractBigCannonProjectile nearest = null;
        double nearestDistSq = Double.MAX_VALUE;
        // Keeps the projectile whose position is closest to the box centre among all big-cannon
        // projectiles in the 40-block search box.
        for (AbstractBigCannonProjectile shell : level.getEntitiesOfClass(AbstractBigCannonProjectile.class, search)) {
            double distSq = shell.position().distanceToSqr(center);
            if (distSq < nearestDistSq) {
                nearestDistSq = distSq;
                nearest = shell;
            }
        }
        return nearest;
    }

    public void aimAt(double x, double y, double z, ArcMode mode) {
        aimAt(x, y, z, mode, false);
    }

    /**
     * Sets a new target and resets the latch, the pending schedule, the seed solution and the
     * drift, so the next tick runs a full solve.
     */
    public void aimAt(double x, double y, double z, ArcMode mode, boolean forceGround) {
        targetX = x;
        targetY = y;
        targetZ = z;
        arcMode = mode;
        forceGroundAlign = forceGround;
        arcLatched = 0;
        arcLatchKey = "";
        pendingFireTick = 0;
        salvoEndTick = 0;
        hasTarget = true;
        aiming = true;
        recalcCooldown = 0;
        lastSolution = null;
        aimDriftYaw = 0;
        aimDriftPitch = 0;
        setChanged();
        sendData();
    }

    /**
     * A mode change with a live target restarts aiming with a full solve; without a target only
     * the mode is stored.
     */
    public void setArcMode(ArcMode mode) {
        if (arcMode == mode) return;
        arcMode = mode;
        if (hasTarget) {
            aiming = true;
            recalcCooldown = 0;
            lastSolution = null;
        }
        setChanged();
        sendData();
    }

    /**
     * Accepted only while aimed. It marks the entity as changed but does not sync, since
     * fireQueued is not part of the saved data.
     */
    public boolean fire() {
        if (!isAimed()) return false;
        fireQueued = true;
        setChanged();
        return true;
    }

    /**
     * Refused unless aimed. The fire tick is clamped to at least 1 because 0 means nothing
     * scheduled.
     */
    public boolean scheduleFire(long gameTick, long salvoEnd, FireMode mode) {
        if (!isAimed()) return false;
        pendingFireTick = Math.max(gameTick, 1L);
        salvoEndTick = salvoEnd;
        fireMode = mode;
        setChanged();
        sendData();
        return true;
    }

    public long getPendingFireTick() { return pendingFireTick; }

    public long getSalvoEndTick() { return salvoEndTick; }

    public FireMode getFireMode() { return fireMode; }

    /** 已开炮、齐射窗口尚未结束。 */
    public boolean awaitingSalvoEnd(long gameTime) {
        // True after the scheduled shot was consumed while the salvo window is still open.
        // Example: salvoEnd 1000, pending 0 and time 990 give true; time 1001 gives false.
        return salvoEndTick != 0 && pendingFireTick == 0 && gameTime <= salvoEndTick;
    }

    public boolean inSalvo(long gameTime) {
        return pendingFireTick != 0 || awaitingSalvoEnd(gameTime);
    }

    public double getSolutionAirTime() { return solutionAirTime; }

    public boolean isLastFireFailed() { return lastFireFailed; }

    /**
     * Unlike clearTarget, it also drops an already queued shot.
     */
    public void ceaseFire() {
        aiming = false;
        fireQueued = false;
        pendingFireTick = 0;
        salvoEndTick = 0;
        hasTarget = false;
        setChanged();
        sendData();
    }

    public void clearTarget() {
        aiming = false;
        hasTarget = false;
        pendingFireTick = 0;
        salvoEndTick = 0;
        setChanged();
        sendData();
    }

    /**
     * Aimed means a target exists, a solution exists and the slew has settled.
     */
    public boolean isAimed() { return hasTarget && !aiming && solvable; }

    public boolean hasTarget() { return hasTarget; }

    public boolean isSolvable() { return solvable; }

    public boolean isAiming() { return aiming; }

    public int getProbedCharges() { return probedCharges; }

    public int getProbedMaxCharges() { return probedMaxCharges; }

    public float getProbedVelocity() { return probedVelocity; }

    public float getProbedMinPitch() { return probedMinPitch; }

    public float getProbedMaxPitch() { return probedMaxPitch; }

    public float getTargetPitch() { return targetPitch; }

    public int getProbedChambers() { return probedChambers; }

    public int getProbedBarrelBlocks() { return probedBarrelBlocks; }

    /** 不含炮膛的身管格数。 */
    public int barrelOnly() { return Math.max(0, probedBarrelBlocks - probedChambers); }

    public float getProbedChargePower() { return probedChargePower; }

    public int getProbedBreechStrength() { return probedBreechStrength; }

    public String getProbedBreechName() { return probedBreechName; }

    public int getProbedMaterialMaxStress() { return probedMaterialMaxStress; }

    public String getProbedShellItemId() { return probedShellItemId; }

    public float getProbedMaxRange() { return probedMaxRange; }

    public float getProbedMinSafeRange() { return probedMinSafeRange; }

    public float getTargetYaw() { return targetYaw; }

    /**
     * Persists the probe cache, the links, the target, the aim and the schedule. Tracking state,
     * latches, drift, cooldowns and fireQueued are not written and start from their defaults after
     * a load.
     */
    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        // The presence flag lets read tell "no mount" apart from a mount at 0,0,0.
        tag.putBoolean("HasMount", mountPos != null);
        if (mountPos != null) {
            tag.putInt("MountX", mountPos.getX());
            tag.putInt("MountY", mountPos.getY());
            tag.putInt("MountZ", mountPos.getZ());
        }
        tag.putInt("ProbedCharges", probedCharges);
        tag.putInt("ProbedMaxCharges", probedMaxCharges);
        tag.putInt("ProbedBarrelBlocks", probedBarrelBlocks);
        tag.putString("ProbedMaterial", probedMaterial);
        tag.putInt("ProbedChambers", probedChambers);
        tag.putFloat("ProbedSpread", probedSpread);
        tag.putFloat("ProbedSpreadInLine", probedSpreadInLine);
        tag.putInt("ProbedSpreadFree", probedSpreadFree);
        tag.putFloat("ProbedVelocity", probedVelocity);
        tag.putFloat("ProbedMinPitch", probedMinPitch);
        tag.putFloat("ProbedMaxPitch", probedMaxPitch);
        tag.putInt("ProbedMaterialMaxStress", probedMaterialMaxStress);
        tag.putInt("ProbedBreechStrength", probedBreechStrength);
        tag.putString("ProbedBreechName", probedBreechName);
        tag.putFloat("ProbedMinVelPerBarrel", probedMinVelPerBarrel);
        tag.putFloat("ProbedChargePower", probedChargePower);
        tag.putString("ProbedShellItemId", probedShellItemId);
        tag.putString("ProbedPropellantId", probedPropellantId);
        tag.putInt("ProbedPropellantPower", probedPropellantPower);
        tag.putInt("ProbedPropellantMaxPower", probedPropellantMaxPower);
        tag.putFloat("ProbedChargeLengthMeters", probedChargeLengthMeters);
        tag.putBoolean("ProbedSquib", probedSquib);
        tag.putFloat("ProbedBarrelMeters", probedBarrelMeters);
        tag.putFloat("ProbedExplosionPower", probedExplosionPower);
        tag.putFloat("ProbedMaxRange", probedMaxRange);
        tag.putFloat("ProbedMinSafeRange", probedMinSafeRange);
        tag.putBoolean("HasMaster", masterPos != null);
        if (masterPos != null) {
            tag.putInt("MasterX", masterPos.getX());
            tag.putInt("MasterY", masterPos.getY());
            tag.putInt("MasterZ", masterPos.getZ());
        }
        tag.putBoolean("HasTarget", hasTarget);
        tag.putDouble("TargetX", targetX);
        tag.putDouble("TargetY", targetY);
        tag.putDouble("TargetZ", targetZ);
        tag.putDouble("AimHeight", aimHeight);
        tag.putFloat("TargetPitch", targetPitch);
        tag.putFloat("TargetYaw", targetYaw);
        tag.putBoolean("Aiming", aiming);
        tag.putBoolean("Solvable", solvable);
        tag.putString("ArcMode", arcMode.name());
        tag.putByte("ArcChoice", arcChoice);
        tag.putString("ArcNoteKey", arcNoteKey);
        tag.putDouble("ArcNoteA", arcNoteA);
        tag.putDouble("ArcNoteB", arcNoteB);
        tag.putDouble("AirTime", solutionAirTime);
        calibration.save(tag);
        tag.putLong("PendingFireTick", pendingFireTick);
        tag.putLong("SalvoEndTick", salvoEndTick);
        tag.putString("FireMode", fireMode.name());
        tag.putBoolean("LastFireFailed", lastFireFailed);
        // Motion and RPM flags go only into client packets; on a disk load the missing keys read
        // back as false and 0.
        if (clientPacket) {
            tag.putBoolean("PlatformMoving", platformMoving);
            tag.putBoolean("RpmShort", rpmShort);
            tag.putInt("RpmNeeded", rpmNeeded);
        }
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        // Reads every key written above. Motion and RPM flags are read unconditionally, so a disk
        // load simply yields their defaults.
        super.read(tag, registries, clientPacket);
        mountPos = tag.getBoolean("HasMount")
                ? new BlockPos(tag.getInt("MountX"), tag.getInt("MountY"), tag.getInt("MountZ")) : null;
        probedCharges = tag.getInt("ProbedCharges");
        probedMaxCharges = tag.getInt("ProbedMaxCharges");
        probedBarrelBlocks = tag.getInt("ProbedBarrelBlocks");
        probedMaterial = tag.getString("ProbedMaterial");
        probedChambers = tag.getInt("ProbedChambers");
        probedSpread = tag.getFloat("ProbedSpread");
        probedSpreadInLine = tag.getFloat("ProbedSpreadInLine");
        probedSpreadFree = tag.getInt("ProbedSpreadFree");
        probedVelocity = tag.getFloat("ProbedVelocity");
        probedMinPitch = tag.getFloat("ProbedMinPitch");
        probedMaxPitch = tag.getFloat("ProbedMaxPitch");
        probedMaterialMaxStress = tag.getInt("ProbedMaterialMaxStress");
        probedBreechStrength = tag.getInt("ProbedBreechStrength");
        probedBreechName = tag.getString("ProbedBreechName");
        probedMinVelPerBarrel = tag.getFloat("ProbedMinVelPerBarrel");
        probedChargePower = tag.getFloat("ProbedChargePower");
        probedShellItemId = tag.getString("ProbedShellItemId");
        probedPropellantId = tag.getString("ProbedPropellantId");
        probedPropellantPower = tag.getInt("ProbedPropellantPower");
        probedPropellantMaxPower = tag.getInt("ProbedPropellantMaxPower");
        probedChargeLengthMeters = tag.getFloat("ProbedChargeLengthMeters");
        probedSquib = tag.getBoolean("ProbedSquib");
        probedBarrelMeters = tag.getFloat("ProbedBarrelMeters");
        probedExplosionPower = tag.getFloat("ProbedExplosionPower");
        probedMaxRange = tag.getFloat("ProbedMaxRange");
        probedMinSafeRange = tag.getFloat("ProbedMinSafeRange");
        masterPos = tag.getBoolean("HasMaster")
                ? new BlockPos(tag.getInt("MasterX"), tag.getInt("MasterY"), tag.getInt("MasterZ")) : null;
        hasTarget = tag.getBoolean("HasTarget");
        targetX = tag.getDouble("TargetX");
        targetY = tag.getDouble("TargetY");
        targetZ = tag.getDouble("TargetZ");
        aimHeight = tag.getDouble("AimHeight");
        targetPitch = tag.getFloat("TargetPitch");
        targetYaw = tag.getFloat("TargetYaw");
        aiming = tag.getBoolean("Aiming");
        solvable = tag.getBoolean("Solvable");
        // Restores the modes from their saved names through each enum's byName.
        arcMode = ArcMode.byName(tag.getString("ArcMode"));
        arcChoice = tag.getByte("ArcChoice");
        arcNoteKey = tag.getString("ArcNoteKey");
        arcNoteA = tag.getDouble("ArcNoteA");
        arcNoteB = tag.getDouble("ArcNoteB");
        solutionAirTime = tag.getDouble("AirTime");
        calibration.load(tag);
        pendingFireTick = tag.getLong("PendingFireTick");
        salvoEndTick = tag.getLong("SalvoEndTick");
        fireMode = FireMode.byName(tag.getString("FireMode"));
        lastFireFailed = tag.getBoolean("LastFireFailed");
        platformMoving = tag.getBoolean("PlatformMoving");
        rpmShort = tag.getBoolean("RpmShort");
        rpmNeeded = tag.getInt("RpmNeeded");
    }

    /**
     * Drops the links and any pending motion or shot; it neither saves nor syncs.
     */
    public void onRemoved() {
        mountPos = null;
        masterPos = null;
        aiming = false;
        fireQueued = false;
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (level == null || level.isClientSide) return;
        refreshCannon();
        if (hasTarget) {
            aiming = true;
            recalcCooldown = 0;
        }
    }

    /**
     * Uses the translation when one exists; a translation equal to the key means none was found,
     * so the raw material name is shown.
     */
    private String materialText() {
        if (probedMaterial.isEmpty()) {
            return Component.translatable("gui.create_ballistics.material.unknown").getString();
        }
        String key = "gui.create_ballistics.material." + probedMaterial;
        String translated = Component.translatable(key).getString();
        return translated.equals(key) ? probedMaterial : translated;
    }

    public String getProbedMaterial() { return probedMaterial; }

    /** 可装药数：有炮膛时取最大装药数与炮膛数的较小者。 */
    public int chargeCapacity() {
        return probedChambers > 0 ? Math.min(probedMaxCharges, probedChambers) : probedMaxCharges;
    }

    private String breechText() {
        if (probedBreechName.isEmpty()) {
            return Component.translatable("gui.create_ballistics.material.unknown").getString();
        }
        String translated = Component.translatable(probedBreechName).getString();
        return translated.equals(probedBreechName) ? probedBreechName : translated;
    }

    private Component propellantText() {
        if (probedPropellantId.isEmpty()) return Component.empty();
        String name = Texts.translatedOrShort(probedPropellantId);
        if (probedPropellantMaxPower > 0) {
            return Component.translatable("block.create_ballistics.fire_control_node.propellant_power",
                    name, Component.translatable("block.createbigcannons.propellant.tooltip.power"),
                    probedPropellantPower, probedPropellantMaxPower);
        }
        return Component.translatable("block.create_ballistics.fire_control_node.propellant", name);
    }

    /**
     * Falls back to the text after the last dot of an untranslated item id. Example: an id "a.b.c"
     * shows "c".
     */
    private Component shellText() {
        if (probedShellItemId.isEmpty()) {
            return Component.translatable("block.create_ballistics.fire_control_node.shell_none");
        }
        String translated = Component.translatable(probedShellItemId).getString();
        if (!translated.equals(probedShellItemId)) return Component.literal(translated);
        int dot = probedShellItemId.lastIndexOf('.');
        return Component.literal(dot >= 0 ? probedShellItemId.substring(dot + 1) : probedShellItemId);
    }

    /** 装配问题提示：超装、卡弹、身管过短、squib、转速不足。 */
    private void appendBuildWarnings(List<Component> tooltip) {
        // The reason line names the tightest limit. Example: breech 5, material 8 and 3 chambers
        // give the chamber reason, since 3 < 5; with no chambers, the breech reason applies
        // because 5 < 8.
        if (probedCharges > chargeCapacity()) {
            tooltip.add(Component.translatable("block.create_ballistics.fire_control_node.overloaded",
                    chargeCapacity()));
            int tightest = Math.min(probedBreechStrength, probedMaterialMaxStress);
            Component reason;
            if (probedChambers > 0 && probedChambers < tightest) {
                reason = Component.translatable("block.create_ballistics.fire_control_node.overloaded.chambers",
                        probedChambers);
            } else if (probedBreechStrength < probedMaterialMaxStress) {
                reason = Component.translatable("block.create_ballistics.fire_control_node.overloaded.breech",
                        probedBreechStrength, probedMaterialMaxStress);
            } else {
                reason = Component.translatable("block.create_ballistics.fire_control_node.overloaded.material",
                        probedMaterialMaxStress);
            }
            tooltip.add(Component.literal("    ").append(reason));
            tooltip.add(Component.translatable("block.create_ballistics.fire_control_node.material_table"));
        }
        // Skipped when goingBallisticLoaded() is true. Example: charge power 40 with 1.5 per
        // barrel block allows floor(26.67) = 26 barrel blocks.
        if (!ActiveBallistics.goingBallisticLoaded() && probedMinVelPerBarrel > 0 && probedChargePower > 0) {
            int maxBarrel = (int) Math.floor(probedChargePower / probedMinVelPerBarrel);
            if (barrelOnly() > maxBarrel) {
                tooltip.add(Component.translatable("block.create_ballistics.fire_control_node.jam",
                        barrelOnly(),
                        String.format(Locale.ROOT, "%.0f", probedChargePower),
                        String.format(Locale.ROOT, "%.2f", probedMinVelPerBarrel),
                        maxBarrel));
            }
        }
        boolean ratioKnown = probedChargeLengthMeters > 0 && probedBarrelMeters > 0;
        // Example: a 3 m charge in a 4 m barrel meets 3 ≥ 4 × 0.6 = 2.4, so the warning shows; the
        // hint asks for ceil(3 × 1.5 − 4) = 1 more, never less than 1.
        boolean tooMuchCharge = ratioKnown && probedChargeLengthMeters >= probedBarrelMeters * CHARGE_LENGTH_WARN_RATIO;
        // When the length ratio is unknown, a positive maximum range under 20 blocks triggers the
        // same warning, without the hint.
        boolean absurdlyShort = !ratioKnown && probedMaxRange > 0 && probedMaxRange < ABSURD_RANGE;
        if (tooMuchCharge || absurdlyShort) {
            tooltip.add(Component.translatable("block.create_ballistics.fire_control_node.barrel_too_short"));
            if (ratioKnown) {
                int needMore = (int) Math.ceil(probedChargeLengthMeters * 1.5 - probedBarrelMeters);
                tooltip.add(Component.translatable("block.create_ballistics.fire_control_node.barrel_too_short.hint",
                        Math.max(1, needMore)));
            }
        }
        if (probedSquib) {
            tooltip.add(Component.translatable("block.create_ballistics.fire_control_node.squib", barrelOnly()));
            tooltip.add(Component.translatable("block.create_ballistics.fire_control_node.squib.hint"));
        }
        if (!hasRotationPower()) {
            tooltip.add(Component.translatable("block.create_ballistics.fire_control_node.rpm_low",
                    rpmText(Math.abs(getSpeed()))));
        }
        if (rpmShort) {
            // If the needed RPM exceeds the configured maximum, the shown figure is capped at that
            // maximum.
            int max = maxRotationSpeed();
            tooltip.add(rpmNeeded > max
                    ? Component.translatable("block.create_ballistics.fire_control_node.rpm_short_over_max",
                            rpmText(max), rpmText(Math.abs(getSpeed())))
                    : Component.translatable("block.create_ballistics.fire_control_node.rpm_short",
                            rpmText(rpmNeeded), rpmText(Math.abs(getSpeed()))));
        }
    }

    private static String rpmText(float rpm) {
        return String.format(Locale.ROOT, "%.0f", rpm);
    }

    /** Create 配置的最大转速；读取失败时为 256。 */
    private static int maxRotationSpeed() {
        try {
            return AllConfigs.server().kinetics.maxRotationSpeed.get();
        } catch (Throwable t) {
            return 256;
        }
    }

    /**
     * Both note arguments are rendered as whole-number strings, whether or not the chosen key uses
     * them.
     */
    private Object[] arcNoteArgs() {
        return new Object[]{String.format(Locale.ROOT, "%.0f", arcNoteA),
                String.format(Locale.ROOT, "%.0f", arcNoteB)};
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        tooltip.add(Component.literal("    ")
                .append(Component.translatable("block.create_ballistics.fire_control_node")));
        CannonMountBlockEntity mount = cannon();
        if (mount == null) {
            tooltip.add(Component.translatable("block.create_ballistics.fire_control_node.no_cannon"));
            return super.addToGoggleTooltip(tooltip, isPlayerSneaking);
        }
        if (!mount.isRunning() || mount.getContraption() == null) {
            tooltip.add(Component.translatable("block.create_ballistics.fire_control_node.not_assembled"));
            return super.addToGoggleTooltip(tooltip, isPlayerSneaking);
        }
        tooltip.add(Component.literal("  ").append(Component.translatable(ActiveBallistics.activeModelKey())));
        if (masterPos != null) {
            BlockPos shownMaster = PosDisplay.of(level, masterPos);
            tooltip.add(Component.literal("  ")
                    .append(Component.translatable("block.create_ballistics.fire_control_node.online"))
                    .append(Component.literal(String.format(Locale.ROOT, " [%d, %d, %d]",
                            shownMaster.getX(), shownMaster.getY(), shownMaster.getZ()))));
        } else {
            tooltip.add(Component.literal("  ")
                    .append(Component.translatable("block.create_ballistics.fire_control_node.offline")));
        }
        tooltip.add(Component.literal("  ")
                .append(Component.translatable("block.create_ballistics.fire_control_node.build",
                        materialText(), probedChambers, barrelOnly(), breechText(), probedBreechStrength)));
        tooltip.add(Component.literal("  ")
                .append(Component.translatable("block.create_ballistics.fire_control_node.load",
                        probedCharges, chargeCapacity(), propellantText(),
                        String.format(Locale.ROOT, "%.1f", probedVelocity), Texts.deg(probedMinPitch),
                        Texts.deg(probedMaxPitch))));
        tooltip.add(Component.literal("  ")
                .append(Component.translatable("block.create_ballistics.fire_control_node.shell"))
                .append(Component.literal("  ")).append(shellText()));
        if (probedMaxRange > 0) {
            tooltip.add(Component.literal("  ")
                    .append(Component.translatable("block.create_ballistics.fire_control_node.range",
                            String.format(Locale.ROOT, "%.0f", probedMaxRange),
                            String.format(Locale.ROOT, "%.0f", probedMinSafeRange))));
        }
        appendBuildWarnings(tooltip);
        if (!hasTarget) return super.addToGoggleTooltip(tooltip, isPlayerSneaking);

        // Snapped is shown when the solved height differs from the requested height by more than
        // 0.01 blocks.
        boolean snapped = Math.abs(aimHeight - targetY) > 0.01;
        Component aimLine = Component.translatable("block.create_ballistics.fire_control_node.aim")
                .append(String.format(Locale.ROOT, " [%.0f, %.0f, %.0f]", targetX, aimHeight, targetZ));
        if (snapped) {
            aimLine = aimLine.copy()
                    .append(Component.translatable("block.create_ballistics.fire_control_node.aim_snapped"));
        }
        tooltip.add(aimLine);
        // Formats the lateral and in-line spread to one decimal each.
        tooltip.add(Component.literal(String.format(Locale.ROOT,
                "  \u9884\u8ba1\u843d\u70b9\u6563\u5e03 \u00b1%.1f \u683c\uff08\u6a2a\u5411\uff09\u00b7 \u00b1%.1f \u683c\uff08\u7eb5\u5411\uff09",
                probedSpread, probedSpreadInLine)));
        // Shown in red only when a threshold is known (greater than 0) and the barrel is shorter
        // than it.
        if (probedSpreadFree > 0 && probedBarrelBlocks < probedSpreadFree) {
            tooltip.add(Component.translatable("block.create_ballistics.fire_control_node.spread_barrel_short",
                            probedBarrelBlocks, probedSpreadFree)
                    .withStyle(ChatFormatting.RED));
        }
        tooltip.add(Component.literal("  ")
                .append(Component.translatable(ARC_MODE_LABEL,
                        Component.translatable(arcMode.langKey()))));
        // Shows exactly one timing line: a countdown to the scheduled shot, the wait until the
        // salvo window ends, or just the flight time of a solved aim.
        if (level != null) {
            long now = level.getGameTime();
            if (pendingFireTick != 0) {
                Component line = Component.translatable("block.create_ballistics.fire_control_node.flight_time",
                        String.format(Locale.ROOT, "%.1f", solutionAirTime / 20.0));
                // The countdown is clamped at 0 in case the tick has passed but the shot has not
                // yet been consumed.
                double left = Math.max(0.0, (pendingFireTick - now) / 20.0);
                line = line.copy()
                        .append(Component.translatable("block.create_ballistics.fire_control_node.tot_waiting",
                                String.format(Locale.ROOT, "%.1f", left)));
                tooltip.add(Component.literal("  ").append(line));
            } else if (awaitingSalvoEnd(now)) {
                tooltip.add(Component.literal("  ")
                        .append(Component.translatable(fireMode == FireMode.ROLLING
                                        ? "block.create_ballistics.fire_control_node.salvo_wait_rolling"
                                        : "block.create_ballistics.fire_control_node.salvo_wait_tot",
                                String.format(Locale.ROOT, "%.1f", (salvoEndTick - now) / 20.0))));
            } else if (solvable) {
                tooltip.add(Component.literal("  ")
                        .append(Component.translatable("block.create_ballistics.fire_control_node.flight_time",
                                String.format(Locale.ROOT, "%.1f", solutionAirTime / 20.0))));
            }
        }
        // Unsolvable without a note shows a generic line; with a note, the stored key is shown
        // with its two arguments.
        if (!solvable) {
            if (arcNoteKey.isEmpty()) {
                tooltip.add(Component.translatable("block.create_ballistics.fire_control_node.no_solution"));
            } else {
                tooltip.add(Component.translatable(arcNoteKey, arcNoteArgs()));
            }
        } else {
            // For a solved aim, prints the target pitch and yaw to two decimals, followed by a
            // status word chosen by aiming.
            tooltip.add(Component.literal(String.format(Locale.ROOT,
                    "  \u4ef0\u89d2 %.2f\u00b0 \u00b7 \u65b9\u4f4d %.2f\u00b0   %s", targetPitch,
                    targetYaw, aiming ? "\u8f6c\u52a8\u4e2d" : "\u5df2\u5c31\u4f4d")));
            if (!arcNoteKey.isEmpty()) {
                tooltip.add(Component.translatable(arcNoteKey, arcNoteArgs()));
            }
        }
        return super.addToGoggleTooltip(tooltip, isPlayerSneaking);
    }
}
