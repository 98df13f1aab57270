package net.garrania.block.entity;

import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.content.kinetics.base.IRotate;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.garrania.GarraNia;
import net.garrania.ballistic.ArcMode;
import net.garrania.ballistic.FireMode;
import net.garrania.cbc.ActiveBallistics;
import net.garrania.registry.ModBlockEntities;
import net.garrania.util.RangeDisplayState;
import net.garrania.util.StageText;
import net.garrania.util.Texts;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * 火控计算机（总枢纽）。
 *
 * <p>它与指挥仪（协调器）一样，都是{@link KineticBlockEntity}——也就是需要机械动力才能工作的方块实体。
 * 计算机本身不直接瞄准任何炮：它在周围发现并管理一组指挥仪，把总目标和弧模式转发给它们，
 * 再统计整个火控系统的状态。</p>
 *
 * <p><b>计算机搜索范围</b>：以自身为中心、各轴向 64 格的立方体内，最多登记 4 个指挥仪（按距离由近到远）。</p>
 */
public class FireControlComputerBlockEntity extends KineticBlockEntity implements IHaveGoggleInformation, RangeDisplayToggle {

    /** 本方块的应力消耗。 */
    public static final float STRESS_BASE = 64.0f;

    /** 搜索指挥仪的半径（格），各轴向相同。 */
    public static final int SCAN_RADIUS = 64;

    /** 能够注册的指挥仪数量上限。 */
    public static final int MAX_COORDINATORS = 4;

    private static final int SCAN_INTERVAL = 20;

    // ---- Registered coordinators ----
    private final List<BlockPos> coordinators = new ArrayList<>();
    private int scanCooldown;

    // ---- Ballistics configuration ----
    private double minPitch = -30.0;
    private double maxPitch = 60.0;
    private double barrelLength = 4.0;
    private double velocityPerCharge = 2.0;
    private int minCharges = 1;
    private int maxCharges = 1;

    // ---- Target — a single point the whole system is laid onto ----
    private boolean hasTarget;
    private double targetX;
    private double targetY;
    private double targetZ;
    private ArcMode arcMode = ArcMode.AUTO;

    // FireMode decides how the next fire call is paced across the field: all at
    // once (SALVO), simultaneous arrival (TOT), one round at a time (ROLLING) or
    // spread over an area (COVERAGE). salvoEndTick is the game-tick at which the
    // last timed round of the most recent schedule is due; once it has passed the
    // target is cleared and it is zeroed. Synced to client.
    private FireMode fireMode = FireMode.SALVO;
    private long salvoEndTick;

    /** Allowed gaps between rolling-fire impacts (game-ticks).  Cycled by the button in the
     *  BE screen. */
    public static final int[] ROLLING_INTERVALS = { 10, 20, 40, 100 };
    /**
     * Must be one of ROLLING_INTERVALS. read() also falls back to 20 for any stored value outside
     * the table.
     */
    private int rollingIntervalTicks = 20;  // default

    /** AOE coverage radii (blocks).  Cycled by the button in the BE screen. */
    public static final int[] COVERAGE_RADII = { 10, 20, 30, 40, 50 };
    private int coverageRadius = 10;

    /** An indicator report older than this many ticks counts as out of range. */
    private static final int REPORT_FRESH_TICKS = 40;

    /** 本计算机绑定的指挥器 UUID（最多 1）；null = 未绑定。 */
    @Nullable
    private UUID ownerIndicator;
    /** 上次收到绑定指挥器报告的时刻 + 距离。 */
    @Nullable
    private IndicatorPresence lastReport;
    /** 现在屏幕 / Tooltip 显示的近似距离。-1 = 没有活跃指示器。 */
    private double indicatorDistance = -1.0;
    private record IndicatorPresence(long tick, double distance) { }

    public FireControlComputerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public FireControlComputerBlockEntity(BlockPos pos, BlockState state) {
        this(ModBlockEntities.FIRE_CONTROL_COMPUTER.get(), pos, state);
    }

    public float calculateStressApplied() {
        return STRESS_BASE;
    }

    @Override
    public void tick() {
        super.tick();
        if (level == null || level.isClientSide) return;
        // Fall back to SALVO once the field no longer has enough cannons for the mode.
        if (needsTwoCannons(fireMode) && !hasEnoughCannonsForFireModes()) setFireMode(FireMode.SALVO);
        if (salvoEndTick != 0 && level.getGameTime() > salvoEndTick) {
            salvoEndTick = 0;
            clearTarget();
            return;
        }
        refreshIndicatorDisplay();
        if (!hasRotationPower()) return;
        // The cooldown only counts down while powered and starts at 0, so the first powered tick
        // scans at once.
        if (--scanCooldown <= 0) {
            scanCooldown = SCAN_INTERVAL;
            scanCoordinators();
        }
    }

    /** Registers the nearest coordinators in range and releases the ones that dropped out. */
    private void scanCoordinators() {
        List<BlockPos> found = new ArrayList<>();
        // Walks a 129 × 129 × 129 cube, about 2.1 million positions, once per SCAN_INTERVAL.
        for (BlockPos p : BlockPos.betweenClosed(worldPosition.offset(-SCAN_RADIUS, -SCAN_RADIUS, -SCAN_RADIUS),
                worldPosition.offset(SCAN_RADIUS, SCAN_RADIUS, SCAN_RADIUS))) {
            // betweenClosed hands out one reused mutable position, so each hit must be copied with
            // immutable() before it is stored.
            if (level.getBlockEntity(p) instanceof FireControlCoordinatorBlockEntity) found.add(p.immutable());
        }
        // List.sort is stable, so coordinators at equal distance keep the scan order when the list
        // is cut to MAX_COORDINATORS.
        found.sort((a, b) -> Double.compare(a.distSqr(worldPosition), b.distSqr(worldPosition)));
        if (found.size() > MAX_COORDINATORS) found.subList(MAX_COORDINATORS, found.size()).clear();
        List<BlockPos> previous = new ArrayList<>(coordinators);
        coordinators.clear();
        coordinators.addAll(found);
        for (BlockPos cp : coordinators) {
            if (level.getBlockEntity(cp) instanceof FireControlCoordinatorBlockEntity c) c.setMaster(worldPosition);
        }
        // Dropped coordinators are released only if they still name this computer as master. This
        // way a coordinator already claimed by another computer keeps that claim.
        for (BlockPos cp : previous) {
            if (coordinators.contains(cp)) continue;
            if (!(level.getBlockEntity(cp) instanceof FireControlCoordinatorBlockEntity c)) continue;
            if (worldPosition.equals(c.getMasterPos())) c.setMaster(null);
        }
        // List equality depends on order, so a change of nearest-first order alone also saves and
        // syncs.
        if (!found.equals(previous)) {
            setChanged();
            sendData();
        }
    }

    public int getCoordinatorCount() { return coordinators.size(); }

    /**
     * Returns the live list, so changes by callers change the registration itself.
     */
    public List<BlockPos> getCoordinators() { return coordinators; }

    /** Get the currently selected fire mode. */
    public FireMode getFireMode() { return fireMode; }

    /** 这几种弹幕模式至少需要两门炮。 */
    public static boolean needsTwoCannons(FireMode mode) {
        return mode == FireMode.TOT || mode == FireMode.ROLLING || mode == FireMode.COVERAGE;
    }

    /** 是否有足够多的炮（至少两门）。 */
    public boolean hasEnoughCannonsForFireModes() {
        return getCannonCount() >= 2;
    }

    /** Get the salvo end game-tick — 0 means no scheduled salvo / not active. */
    public long getSalvoEndTick() { return salvoEndTick; }

    /**
     * 所有已登记指挥仪下火炮位置的去重集合。
     */
    public Set<BlockPos> distinctNodes() {
        Set<BlockPos> out = new HashSet<>();
        if (level == null) return out;
        for (BlockPos cp : coordinators) {
            if (!(level.getBlockEntity(cp) instanceof FireControlCoordinatorBlockEntity c)) continue;
            out.addAll(c.getNodes());
        }
        return out;
    }

    /**
     * 已 isAimed 的火炮数量，用于 HUD 的“已就位”字段。
     */
    public int getReadyCount() {
        if (level == null) return 0;
        int ready = 0;
        for (BlockPos np : distinctNodes()) {
            if (!(level.getBlockEntity(np) instanceof FireControlNodeBlockEntity n)) continue;
            if (n.isAimed()) ready++;
        }
        return ready;
    }

    /** 任一火炮平台仍在转动时为 true。 */
    public boolean isAnyNodeMoving() {
        if (level == null) return false;
        for (BlockPos np : distinctNodes()) {
            if (!(level.getBlockEntity(np) instanceof FireControlNodeBlockEntity n)) continue;
            if (n.isPlatformMoving()) return true;
        }
        return false;
    }

    /** 本方块所需的最低转速。 */
    public float requiredRpm() {
        // Blocks that are not IRotate need no speed, so this reports 0.
        if (getBlockState().getBlock() instanceof IRotate ir) {
            return ir.getMinimumRequiredSpeedLevel().getSpeedValue();
        }
        return 0.0F;
    }

    /**
     * 各个指挥仪（1-based 索引）下<b>未参与解算</b>的炮个数：有目标、不在弹幕中，且无解或转速不足。
     * 空 Map 时 HUD 不显示“未参与”块。
     */
    public Map<Integer, Integer> notParticipatingByCoordinator() {
        Map<Integer, Integer> out = new LinkedHashMap<>();
        if (level == null) return out;
        long now = level.getGameTime();
        Set<BlockPos> seen = new HashSet<>();
        int i = 1;
        // The index advances even when a coordinator position holds no coordinator, so keys match
        // positions in the list (1-based). The seen set counts a cannon shared by several
        // coordinators only under the first. The LinkedHashMap keeps keys in coordinator order.
        for (BlockPos cp : coordinators) {
            if (!(level.getBlockEntity(cp) instanceof FireControlCoordinatorBlockEntity c)) { i++; continue; }
            int bad = 0;
            for (BlockPos np : c.getNodes()) {
                if (!seen.add(np)) continue;
                if (!(level.getBlockEntity(np) instanceof FireControlNodeBlockEntity n)) continue;
                if (n.hasTarget() && !n.inSalvo(now) && (!n.isSolvable() || n.isRpmShort())) bad++;
            }
            if (bad > 0) out.put(i, bad);
            i++;
        }
        return out;
    }

    /** 一门无解炮的 ArcFail 记录；用于 HUD 提示。 */
    public record UnsolvableNote(FireControlNodeBlockEntity.ArcFail fail, String key,
                                 double a, double b) {}
    /**
     * 找第一门无解炮的记录；没有则返回 null。
     */
    @Nullable
    public UnsolvableNote findUnsolvableNote() {
        if (level == null) return null;
        long now = level.getGameTime();
        for (BlockPos cp : coordinators) {
            if (!(level.getBlockEntity(cp) instanceof FireControlCoordinatorBlockEntity c)) continue;
            for (BlockPos np : c.getNodes()) {
                if (!(level.getBlockEntity(np) instanceof FireControlNodeBlockEntity n)) continue;
                // Unlike notParticipatingByCoordinator, this ignores RPM shortage and only reports
                // cannons with no solution.
                if (n.hasTarget() && !n.isSolvable() && !n.inSalvo(now))
                    return new UnsolvableNote(n.getArcFail(), n.getArcNoteKey(),
                            n.getArcNoteA(), n.getArcNoteB());
            }
        }
        return null;
    }

    /**
     * 无解火炮个数：有目标但无解且不在弹幕中。
     */
    public int getUnsolvableCount() {
        if (level == null) return 0;
        int n = 0;
        long now = level.getGameTime();
        for (BlockPos np : distinctNodes()) {
            if (!(level.getBlockEntity(np) instanceof FireControlNodeBlockEntity nb)) continue;
            if (nb.hasTarget() && !nb.isSolvable() && !nb.inSalvo(now)) n++;
        }
        return n;
    }

    /** 登记的火炮数（去重）。 */
    public int getCannonCount() {
        return distinctNodes().size();
    }

    /** 是否满足最低转速要求。 */
    public boolean hasRotationPower() {
        return isSpeedRequirementFulfilled();
    }

    /**
     * 把当前目标和弧模式交给所有已登记的指挥仪并让它们瞄准；覆盖模式下逐炮瞄准。
     * 至少有一处成功瞄准时返回 true。
     */
    public boolean layTarget() {
        // Returns false on the client, without power or without a target.
        if (!hasRotationPower() || !hasTarget || level == null || level.isClientSide()) return false;
        // Coverage is a level-sweep solve, not a uniform fan: lay each cannon on its
        // own spread point regardless of the coordinator split.
        if (fireMode == FireMode.COVERAGE) return layCoverage();
        boolean any = false;
        for (BlockPos cp : coordinators) {
            if (!(level.getBlockEntity(cp) instanceof FireControlCoordinatorBlockEntity c)) continue;
            c.setTarget(targetX, targetY, targetZ);
            c.setMode(arcMode);
            if (c.layAllTarget()) any = true;
        }
        return any;
    }

    /**
     * 覆盖射击：把各门火炮分别瞄向以目标为圆心、半径 {@link #coverageRadius} 的圆盘上的不同点，
     * 不区分所属指挥仪。
     */
    private boolean layCoverage() {
        List<FireControlNodeBlockEntity> nodes = allNodes();
        if (nodes.isEmpty()) return false;
        // Offsets follow allNodes order, nearest coordinator first, so the first node of the
        // nearest coordinator takes the exact centre. Only x and z are spread; every point keeps
        // the target's y.
        double[][] offsets = coverageOffsets(nodes.size(), coverageRadius);
        for (int i = 0; i < nodes.size(); i++) {
            FireControlNodeBlockEntity n = nodes.get(i);
            n.aimAt(targetX + offsets[i][0], targetY, targetZ + offsets[i][1], arcMode,
                    /*coverage*/ true);
        }
        // Coordinators only display/relay the (centre) target; they hold no
        // per-cannon aim for a coverage solve, so just keep their target fresh.
        for (BlockPos cp : coordinators) {
            if (!(level.getBlockEntity(cp) instanceof FireControlCoordinatorBlockEntity c)) continue;
            c.setTarget(targetX, targetY, targetZ);
            c.setMode(arcMode);
        }
        return true;
    }

    /**
     * Re-lays the current target on every cannon in every coordinator chain.
     */
    public void calculate() {
        layTarget();
    }

    /**
     * 按当前射击模式开火。返回错误提示的翻译键；成功或在客户端时返回 null。
     */
    @Nullable
    public String fireAll() {
        // The power check comes before the client check, so an unpowered client call gets the
        // no-power key instead of null.
        if (!hasRotationPower()) return "gui.create_ballistics.fire_nopower";
        if (level == null || level.isClientSide()) return null;
        if (!hasTarget) return "gui.create_ballistics.fire_notarget";
        // TOT / ROLLING schedule the whole field at once; otherwise fire immediately.
        if (fireMode == FireMode.TOT)    return scheduleTot();
        if (fireMode == FireMode.ROLLING) return scheduleRolling();
        // SALVO and COVERAGE fire at once and clear the target only if at least one round went
        // out. TOT and ROLLING keep the target until salvoEndTick passes.
        int fired = 0;
        for (BlockPos cp : coordinators) {
            if (!(level.getBlockEntity(cp) instanceof FireControlCoordinatorBlockEntity c)) continue;
            fired += c.fireAll();
        }
        if (fired == 0) return "gui.create_ballistics.fire_nothing_ready";
        clearTarget();
        return null;
    }

    /** TOT: every aimed cannon fires so all rounds land together at the tick the
     *  longest flight would arrive. */
    private String scheduleTot() {
        double maxAir = 0.0;
        for (BlockPos cp : coordinators) {
            if (!(level.getBlockEntity(cp) instanceof FireControlCoordinatorBlockEntity c)) continue;
            maxAir = Math.max(maxAir, c.getMaxAirTime());
        }
        if (maxAir <= 0.0) return "gui.create_ballistics.fire_nothing_ready";
        // The one impact tick shared by every coordinator. It is one tick past the longest flight.
        // For example, maxAir 37.2 at tick 500 gives 538. It is always >= 1, so it never collides
        // with the 0 "no salvo" value.
        long baseTick = level.getGameTime() + 1 + (long) Math.ceil(maxAir);
        int scheduled = 0;
        for (BlockPos cp : coordinators) {
            if (!(level.getBlockEntity(cp) instanceof FireControlCoordinatorBlockEntity c)) continue;
            scheduled += c.scheduleSalvo(baseTick, FireMode.TOT);
        }
        if (scheduled == 0) return "gui.create_ballistics.fire_nothing_ready";
        // Stored only if at least one round was scheduled. tick() clears the target once the game
        // time passes this tick.
        salvoEndTick = baseTick;
        setChanged();
        sendUpdate();
        return null;
    }

    /** ROLLING: fire one round at a time.  Interval lives in {@link #rollingIntervalTicks}
     *  (user-cycled 10/20/40/100).  The slowest round launches first, subsequent rounds
     *  are timed so impacts follow each other at that interval. */
    private String scheduleRolling() {
        List<FireControlNodeBlockEntity> ready = readyNodes();
        if (ready.isEmpty()) {
            // Diag log so the user sees why ROLLING refused to fire.
            GarraNia.LOGGER.info(
                "[火控] 轮射排期失败：全网 {} 个节点，没有一个 isAimed（已就位={}）",
                allNodes().size(), getReadyCount());
            return "gui.create_ballistics.fire_nothing_ready";
        }
        ready.sort(Comparator.comparingDouble(FireControlNodeBlockEntity::getSolutionAirTime).reversed());
        // Slowest round first: its launch falls on the next tick and it lands at firstImpact. Each
        // later round i must land i intervals after that, so it launches at firstImpact +
        // i*interval - ceil(its air time). With now = 1000, air times 30, 20 and 10, and an
        // interval of 20: firstImpact = 1031, the launches are at 1001, 1031 and 1061, and end =
        // 1071.
        long firstImpact = level.getGameTime() + 1 + (long) Math.ceil(ready.get(0).getSolutionAirTime());
        int scheduled = 0;
        // The last impact tick. Every node gets it as the shared end, and it becomes salvoEndTick,
        // after which tick() clears the target.
        long end = firstImpact + (long) (ready.size() - 1) * rollingIntervalTicks;
        for (int i = 0; i < ready.size(); i++) {
            FireControlNodeBlockEntity n = ready.get(i);
            long at = firstImpact + (long) i * rollingIntervalTicks
                    - (long) Math.ceil(n.getSolutionAirTime());
            // The descending sort means every launch tick is at least now + 1. The max only keeps
            // the tick positive.
            if (n.scheduleFire(Math.max(at, 1L), end, FireMode.ROLLING)) scheduled++;
        }
        if (scheduled == 0) return "gui.create_ballistics.fire_nothing_ready";
        salvoEndTick = end;
        setChanged();
        sendUpdate();
        return null;
    }

    /** Aimed nodes across all coordinator chains. */
    private List<FireControlNodeBlockEntity> readyNodes() {
        // Wrapped in an ArrayList because Stream.toList() is unmodifiable and scheduleRolling
        // sorts this list in place.
        return new ArrayList<>(allNodes().stream().filter(FireControlNodeBlockEntity::isAimed).toList());
    }

    /** Every node across all coordinator chains, each once. */
    private List<FireControlNodeBlockEntity> allNodes() {
        List<FireControlNodeBlockEntity> out = new ArrayList<>();
        if (level == null) return out;
        for (BlockPos cp : coordinators) {
            if (!(level.getBlockEntity(cp) instanceof FireControlCoordinatorBlockEntity c)) continue;
            for (BlockPos np : c.getNodes()) {
                // Deduplicated by entity with List.contains, so a cannon under several
                // coordinators appears once.
                if (level.getBlockEntity(np) instanceof FireControlNodeBlockEntity n && !out.contains(n)) out.add(n);
            }
        }
        return out;
    }

    // Coverage bloom — one directly on the centre (offset 0,0), the rest spaced out
    // to the target radius by distance: ring k at k/rings of the radius, the order
    // around each ring rotated half a slot on odd rings so rings don't pile radially.
    // (Each offset is an x/z offset from the target point.)
    public static double[][] coverageOffsets(int n, double radius) {
        // Places n offsets: the first sits on the target itself and the rest go on rings. Use
        // ceil(rest/6) rings so the average stays at six or fewer per ring, and give each ring
        // ceil(remaining/remaining rings), which puts any extra on the inner rings. With n = 8 and
        // radius 20: rest = 7 and rings = 2. Ring 1 gets 4 points at r = 10, ring 2 gets 3 points
        // at r = 20. n <= 0 gives an empty array and n = 1 gives only the centre.
        double[][] out = new double[Math.max(n, 0)][];
        if (n <= 0) return out;
        out[0] = new double[]{ 0, 0 };                    // exact centre
        int rest = n - 1;
        if (rest == 0) return out;
        int rings = Math.max(1, (int) Math.ceil(rest / 6.0));
        int placed = 0;
        for (int k = 1; k <= rings && placed < rest; k++) {
            double r = radius * k / rings;
            int left = rest - placed;
            int leftRings = rings - k + 1;
            int count = (int) Math.ceil((double) left / leftRings);
            for (int j = 0; j < count && placed < rest; j++) {
                // Odd rings shift by half a slot, so on ring 1 with 4 points the angles are 45°,
                // 135°, 225° and 315° rather than 0°, 90°, 180° and 270°.
                double angle = 2 * Math.PI * (j + 0.5 * (k % 2)) / count;
                // The pre-increment fills indices 1..rest and index 0 keeps the centre. The placed
                // < rest guards keep it inside the array.
                out[++placed] = new double[]{ r * Math.cos(angle), r * Math.sin(angle) };
            }
        }
        return out;
    }

    // ---- Ballistics configuration accessors ---------------------------------

    public double getMinPitch() { return minPitch; }
    public void setMinPitch(double v) { minPitch = v; setChanged(); }
    public double getMaxPitch() { return maxPitch; }
    public void setMaxPitch(double v) { maxPitch = v; setChanged(); }
    public double getBarrelLength() { return barrelLength; }
    public void setBarrelLength(double v) { barrelLength = v; setChanged(); }
    public double getVelocityPerCharge() { return velocityPerCharge; }
    public void setVelocityPerCharge(double v) { velocityPerCharge = v; setChanged(); }
    public int getMinCharges() { return minCharges; }
    /**
     * Clamped to at least 1. read() applies the same clamp to stored values.
     */
    public void setMinCharges(int v) { minCharges = Math.max(1, v); setChanged(); }
    public int getMaxCharges() { return maxCharges; }
    public void setMaxCharges(int v) { maxCharges = Math.max(1, v); setChanged(); }

    // ---- Target accessors --------------------------------------------------

    public boolean hasTarget() { return hasTarget; }
    public double getTargetX() { return targetX; }
    public double getTargetY() { return targetY; }
    public double getTargetZ() { return targetZ; }

    /**
     * Set a new point target: stores it, syncs it and immediately lays the
     * whole system onto it.
     */
    public void setTarget(double x, double y, double z) {
        targetX = x;
        targetY = y;
        targetZ = z;
        hasTarget = true;
        setChanged();
        sendUpdate();
        calculate();
    }

    // ---- Arc-mode accessors -------------------------------------------------

    public ArcMode getArcMode() { return arcMode; }

    /**
     * Steps forward at most values().length times. It stops at the first mode that doesn't need
     * two cannons, or at once if there are at least two. Otherwise it keeps the mode reached after
     * the last step.
     */
    public void cycleFireMode() {
        FireMode next = fireMode;
        for (int i = 0; i < FireMode.values().length; i++) {
            next = next.next();
            if (!needsTwoCannons(next)) break;
            if (hasEnoughCannonsForFireModes()) break;
        }
        setFireMode(next);
    }

    public void setFireMode(FireMode mode) {
        fireMode = mode;
        setChanged();
        sendUpdate();
        // Re-lay immediately so the layout the chosen mode implies takes
        // effect without an extra press.
        if (hasTarget) layTarget();
    }

    /** Current rolling-fire gap (game-ticks). */
    public int getRollingIntervalTicks() { return rollingIntervalTicks; }

    /** Current AOE coverage radius (blocks). */
    public int getCoverageRadius() { return coverageRadius; }

    /** Advance to the next coverage radius in {@link #COVERAGE_RADII}, wrapping. */
    public void cycleCoverageRadius() {
        // If the current radius is not in the table, idx stays 0 and the next radius is
        // COVERAGE_RADII[1].
        int idx = 0;
        for (int i = 0; i < COVERAGE_RADII.length; i++) {
            if (COVERAGE_RADII[i] == coverageRadius) { idx = i; break; }
        }
        coverageRadius = COVERAGE_RADII[(idx + 1) % COVERAGE_RADII.length];
        setChanged();
        sendUpdate();
        if (hasTarget) layTarget();
    }

    /** Even point spacing for the current radius and cannon count (≈ √(πR²/n)). */
    public double coverageSpacing() {
        int n = getCannonCount();
        if (n <= 0) return 0;
        // For R = 20 and 4 cannons: sqrt(π·400/4) ≈ 17.7 blocks. It is 0 when no cannons are
        // registered.
        return Math.sqrt(Math.PI * coverageRadius * coverageRadius / n);
    }

    /** Advance to the next rolling-fire gap in {@link #ROLLING_INTERVALS}, wrapping. */
    public void cycleRollingInterval() {
        // If the current gap is not in the table, idx stays 0 and the next gap is
        // ROLLING_INTERVALS[1].
        int idx = 0;
        for (int i = 0; i < ROLLING_INTERVALS.length; i++) {
            if (ROLLING_INTERVALS[i] == rollingIntervalTicks) { idx = i; break; }
        }
        rollingIntervalTicks = ROLLING_INTERVALS[(idx + 1) % ROLLING_INTERVALS.length];
        setChanged();
        sendUpdate();
    }

    public void cycleArcMode() {
        setArcMode(arcMode.next());
    }

    public void setArcMode(ArcMode mode) {
        arcMode = mode;
        setChanged();
        sendUpdate();
        // Propagate to the coordinator chain on the server — the coordinators
        // own the per-node arc decisions.  Client only needs the synced arcMode
        // for display.
        if (level != null && !level.isClientSide()) {
            for (BlockPos cp : coordinators) {
                if (!(level.getBlockEntity(cp) instanceof FireControlCoordinatorBlockEntity c)) continue;
                c.setMode(mode);
            }
        }
    }

    // ---- Lifecycle --------------------------------------------------------

    /**
     * 清空此计算机的目标与已排期的弹幕，并让所有指挥仪清空目标。
     */
    public void clearTarget() {
        hasTarget = false;
        salvoEndTick = 0;
        if (level != null && !level.isClientSide()) {
            for (BlockPos cp : coordinators) {
                if (!(level.getBlockEntity(cp) instanceof FireControlCoordinatorBlockEntity c)) continue;
                c.clearTarget();
            }
        }
        setChanged();
        sendUpdate();
    }

    public void onRemoved() {
        // Only forget the coordinators locally; they are not contacted here.
        coordinators.clear();
    }

    /** 向客户端发送方块更新。 */
    private void sendUpdate() {
        if (level != null) {
            // Flag 3 notifies neighbours and sends the change to clients.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        // Ballistics configuration
        tag.putDouble("MinPitch", minPitch);
        tag.putDouble("MaxPitch", maxPitch);
        tag.putDouble("BarrelLength", barrelLength);
        tag.putDouble("VelocityPerCharge", velocityPerCharge);
        tag.putInt("MinCharges", minCharges);
        tag.putInt("MaxCharges", maxCharges);
        // Target
        tag.putBoolean("HasTarget", hasTarget);
        // Target coordinates are written only while a target is set. read() then gets 0 for them,
        // which is harmless because HasTarget is false.
        if (hasTarget) {
            tag.putDouble("TargetX", targetX);
            tag.putDouble("TargetY", targetY);
            tag.putDouble("TargetZ", targetZ);
        }
        // Chain positions
        ListTag coords = new ListTag();
        for (BlockPos p : coordinators) {
            CompoundTag e = new CompoundTag();
            e.putInt("X", p.getX());
            e.putInt("Y", p.getY());
            e.putInt("Z", p.getZ());
            coords.add(e);
        }
        tag.put("Coordinators", coords);
        // Range-indicator toggle (left-click)
        tag.putBoolean("RangeVisible", rangeVisible);
        // Arc-mode selection
        tag.putString("ArcMode", arcMode.name());
        tag.putString("FireMode", fireMode.name());
        tag.putLong("SalvoEndTick", salvoEndTick);
        tag.putInt("RollingInterval", rollingIntervalTicks);
        tag.putInt("CoverageRadius", coverageRadius);
        // Fire-control indicator binding: at most one 指挥器 UUID plus the
        // displayed distance; lastReport is not saved.
        if (ownerIndicator != null) tag.putUUID("OwnerIndicator", ownerIndicator);
        // lastReport is not saved. After a reload the stored distance shows until the first server
        // tick finds no report and sets it to -1.
        tag.putDouble("IndicatorDistance", indicatorDistance);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        minPitch = tag.getDouble("MinPitch");
        maxPitch = tag.getDouble("MaxPitch");
        barrelLength = tag.getDouble("BarrelLength");
        velocityPerCharge = tag.getDouble("VelocityPerCharge");
        minCharges = Math.max(1, tag.getInt("MinCharges"));
        maxCharges = Math.max(1, tag.getInt("MaxCharges"));
        hasTarget = tag.getBoolean("HasTarget");
        targetX = tag.getDouble("TargetX");
        targetY = tag.getDouble("TargetY");
        targetZ = tag.getDouble("TargetZ");
        // Indicator binding
        ownerIndicator = tag.hasUUID("OwnerIndicator") ? tag.getUUID("OwnerIndicator") : null;
        // A missing key means -1, that is, no active indicator.
        indicatorDistance = tag.contains("IndicatorDistance") ? tag.getDouble("IndicatorDistance") : -1;
        rangeVisible = tag.getBoolean("RangeVisible");
        arcMode = ArcMode.byName(tag.getString("ArcMode"));
        fireMode = FireMode.byName(tag.getString("FireMode"));
        salvoEndTick = tag.getLong("SalvoEndTick");
        // Rolling interval — take the stored value only if it is a known entry;
        // otherwise default to 20 ticks.
        int storedInterval = tag.getInt("RollingInterval");
        rollingIntervalTicks = 0;
        for (int v : ROLLING_INTERVALS) if (v == storedInterval) { rollingIntervalTicks = v; break; }
        if (rollingIntervalTicks == 0) rollingIntervalTicks = 20;
        // Coverage radius — same load-known-or-default shape as the rolling interval.
        int storedRadius = tag.getInt("CoverageRadius");
        coverageRadius = 0;
        for (int v : COVERAGE_RADII) if (v == storedRadius) { coverageRadius = v; break; }
        if (coverageRadius == 0) coverageRadius = COVERAGE_RADII[0];
        // Keeps the client-side range cache in line with each synced packet, not only at onLoad.
        if (level != null && level.isClientSide) RangeDisplayState.set(worldPosition, rangeVisible);
        coordinators.clear();
        ListTag coords = tag.getList("Coordinators", Tag.TAG_COMPOUND);
        for (int i = 0; i < coords.size(); i++) {
            CompoundTag e = coords.getCompound(i);
            coordinators.add(new BlockPos(e.getInt("X"), e.getInt("Y"), e.getInt("Z")));
        }
        // Re-lay the loaded target.
        if (hasTarget) {
            // calculate goes through layTarget, which does nothing on the client or without power.
            calculate();
        }
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        tooltip.add(Component.literal("    ")
                .append(Component.translatable("block.create_ballistics.fire_control_computer")));
        tooltip.add(Component.literal("    ")
                .append(Component.translatable(ActiveBallistics.activeModelKey())));
        // Tells the player how far the computer scans.
        tooltip.add(Component.translatable("gui.create_ballistics.range_hint",
                SCAN_RADIUS, Component.translatable(rangeVisible
                        ? "gui.create_ballistics.range_on"
                        : "gui.create_ballistics.range_off")));
        tooltip.add(Component.literal("    ").append(
                Component.translatable("gui.create_ballistics.indicators")).append(": ")
                .append(indicatorSummary()));

        tooltip.add(Component.literal(String.format(Locale.ROOT,
                "    协调器 %d / 上限 %d    登记火炮 %d 门",
                getCoordinatorCount(), MAX_COORDINATORS, getCannonCount())));
        if (fireMode == FireMode.COVERAGE) {
            tooltip.add(Component.translatable("gui.create_ballistics.coverage_hint",
                    coverageRadius, getCannonCount(),
                    String.format(Locale.ROOT, "%.0f", coverageSpacing())));
        }

        // Without power, the tooltip shows only the header, the range, indicator and count lines,
        // and the inherited kinetic lines.
        if (!hasRotationPower()) return super.addToGoggleTooltip(tooltip, isPlayerSneaking);
        if (!hasTarget) {
            tooltip.add(Component.translatable(
                "block.create_ballistics.fire_control_computer.no_target"));
            return super.addToGoggleTooltip(tooltip, isPlayerSneaking);
        }
        int total = getCannonCount();
        int ready = getReadyCount();
        tooltip.add(Component.literal(String.format(Locale.ROOT,
            "  目标 [%.0f, %.0f, %.0f] · 已就位 %d / %d",
            targetX, targetY, targetZ, ready, total)));
        tooltip.add(Component.literal("  ").append(StageText.of(this, level)));
        if (total == 0) {
            tooltip.add(Component.translatable("gui.create_ballistics.no_nodes", FireControlCoordinatorBlockEntity.SCAN_RADIUS));
        }
        // When nothing is ready and some cannon has no solution, show why.
        if (getUnsolvableCount() > 0 && ready == 0) {
            UnsolvableNote note = findUnsolvableNote();
            if (note != null && !note.key().isEmpty()) {
                tooltip.add(Component.translatable(note.key(),
                        String.format(Locale.ROOT, "%.0f", note.a()),
                        String.format(Locale.ROOT, "%.0f", note.b())));
            }
        }
        return super.addToGoggleTooltip(tooltip, isPlayerSneaking);
    }

    // ---- Indicator binding API ----------------------------------
    // The computer holds 0 or 1 指挥器 UUID; the binding is persisted in NBT.

    /** 最后一次开火失败的火炮个数。 */
    public int getFailedFireCount() {
        int n = 0;
        for (FireControlNodeBlockEntity nb : allNodes()) {
            if (nb.isLastFireFailed()) n++;
        }
        return n;
    }

    /** 是否已绑定指挥器。 */
    public boolean hasIndicator() { return ownerIndicator != null; }

    /** 给定 UUID 是否为已绑定的指挥器。 */
    public boolean isOwner(@Nullable UUID indicatorId) {
        // A null id never matches, so releaseIndicator(null) does nothing.
        return ownerIndicator != null && ownerIndicator.equals(indicatorId);
    }

    /**
     * 绑定某个指挥器（替换已有绑定），并重置距离显示。
     */
    public void claimIndicator(UUID indicatorId) {
        // Replaces any existing binding without checking it, and drops the old indicator's report.
        this.ownerIndicator = indicatorId;
        this.lastReport = null;
        this.indicatorDistance = -1;
        setChanged();
        sendData();
    }

    /** 撤销绑定；仅当 UUID 与当前绑定匹配时才撤销。 */
    public void releaseIndicator(@Nullable UUID indicatorId) {
        if (!isOwner(indicatorId)) return;
        this.ownerIndicator = null;
        this.lastReport = null;
        this.indicatorDistance = -1;
        setChanged();
        sendData();
    }

    public double getIndicatorDistance() { return indicatorDistance; }

    /**
     * 屏幕 / Tooltip 文本汇总：未绑定、距离，或不在范围内。
     */
    public Component indicatorSummary() {
        if (ownerIndicator == null) {
            return Component.translatable("gui.create_ballistics.indicators_none");
        }
        return indicatorDistance >= 0
                ? Component.translatable(
                        "gui.create_ballistics.indicators_one",
                        Texts.num("%.0f", indicatorDistance))
                : Component.translatable("gui.create_ballistics.indicators_away");
    }

    // ---- Range indicators (left-click BE to toggle) -------------------

    private boolean rangeVisible;

    @Override public boolean isRangeVisible() { return rangeVisible; }

    @Override public void toggleRangeVisible() {
        rangeVisible = !rangeVisible;
        setChanged();
        sendData();
    }

    /** 在客户端载入时同步 RangeDisplayState 缓存。 */
    @Override
    public void onLoad() {
        super.onLoad();
        if (level != null && level.isClientSide) {
            RangeDisplayState.set(worldPosition, rangeVisible);
        }
    }

    /**
     * Records a report from the bound indicator: the reporting player's current
     * distance to this block.  Ignored on the client and for unbound indicators.
     */
    public void reportIndicator(Player player, @Nullable UUID indicatorId) {
        if (level == null || level.isClientSide) return;
        if (!isOwner(indicatorId)) return;
        // The distance is measured to the block centre, hence the +0.5 on each axis.
        this.lastReport = new IndicatorPresence(level.getGameTime(),
                Math.sqrt(player.distanceToSqr(worldPosition.getX() + 0.5,
                                                worldPosition.getY() + 0.5,
                                                worldPosition.getZ() + 0.5)));
        refreshIndicatorDisplay();
    }

    /**
     * 刷新显示的指挥器距离：最近一次报告超过 {@link #REPORT_FRESH_TICKS} 即视为不在范围内（-1）；
     * 变化至少 0.5 格才同步。
     */
    private void refreshIndicatorDisplay() {
        if (level == null || level.isClientSide) return;
        // A report counts for 40 ticks. After that the displayed distance becomes -1.
        boolean fresh = lastReport != null &&
                (level.getGameTime() - lastReport.tick) <= REPORT_FRESH_TICKS;
        double d = fresh ? lastReport.distance : -1;
        // Syncs only on a change of at least half a block. This limits packets while a player
        // walks, yet a switch between a real distance and -1 always passes. It does not call
        // setChanged, so the value is not marked for saving here.
        if (Math.abs(d - indicatorDistance) >= 0.5) {
            indicatorDistance = d;
            sendData();
        }
    }
}
