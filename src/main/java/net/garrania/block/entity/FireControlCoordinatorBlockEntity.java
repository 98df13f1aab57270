/*
 * Keeps a group of fire-control nodes for a computer. On the server, while the speed requirement
 * is met, it rescans a cube of radius 32 every 20 ticks and claims up to 10 of the nearest free,
 * operational nodes by making itself their master. It releases the nodes that fall off the list
 * and still point at it. The computer sets this block's master, target and arc mode. The block
 * passes aiming, firing, scheduled volleys and target clearing to whichever listed nodes still
 * exist. State changes are saved with setChanged and sent to clients with sendData; clients read
 * them in read and show them in the goggle tooltip.
 */
package net.garrania.block.entity;

import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.content.kinetics.base.IRotate;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.garrania.ballistic.ArcMode;
import net.garrania.ballistic.FireMode;
import net.garrania.registry.ModBlockEntities;
import net.garrania.util.PosDisplay;
import net.garrania.util.RangeDisplayState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * 火控协调器（指挥仪）：管理一组炮控节点，把目标与弧模式下发给它们，并汇总状态。
 *
 * <p>与计算机同为 {@link KineticBlockEntity}，需要机械动力才能工作；计算机登记它并通过它瞄准、开火。</p>
 *
 * <p><b>协调器搜索范围</b>：以自身为中心、各轴向 32 格的立方体内，最多登记 10 个节点（按距离由近到远）。</p>
 */
public class FireControlCoordinatorBlockEntity extends KineticBlockEntity implements IHaveGoggleInformation, RangeDisplayToggle {

    /** 本方块的应力消耗。 */
    public static final float STRESS_BASE = 16.0f;

    /** 搜索节点的半径（格），各轴向相同。 */
    public static final int SCAN_RADIUS = 32;

    /** 能够登记的节点数量上限。 */
    public static final int MAX_NODES = 10;

    /**
     * Ticks between scans; scanCooldown counts down from this value.
     */
    private static final int SCAN_INTERVAL = 20;

    // ---- 已登记的节点 ----
    private final List<BlockPos> nodes = new ArrayList<>();
    /**
     * This starts at 0, so the first powered tick takes it to -1 and scans at once; after that a
     * scan runs every SCAN_INTERVAL powered ticks.
     */
    private int scanCooldown;
    /** 附近空闲但不可用（无炮 / 未装配 / 无动力）的节点数。 */
    private int nearbyUnusableCount;
    /** 附近已被其他协调器占用的节点数。 */
    private int nearbyTakenCount;

    /** 归属的计算机（空 = 脱机）。 */
    @Nullable
    private BlockPos masterPos;

    // ---- 目标 ----
    private boolean hasTarget;
    /**
     * targetX, targetY and targetZ only have meaning while hasTarget is true; write stores them
     * only then.
     */
    private double targetX;
    private double targetY;
    private double targetZ;
    /**
     * Arc mode passed to nodes by setMode and used by layAllTarget; it defaults to AUTO.
     */
    private ArcMode mode = ArcMode.AUTO;

    /**
     * Range-outline flag switched by toggleRangeVisible; clients copy it into RangeDisplayState in
     * onLoad and read.
     */
    private boolean rangeVisible;

    public FireControlCoordinatorBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /**
     * Uses the registered coordinator type, for callers that only have a position and a state.
     */
    public FireControlCoordinatorBlockEntity(BlockPos pos, BlockState state) {
        this(ModBlockEntities.FIRE_CONTROL_COORDINATOR.get(), pos, state);
    }

    /**
     * The stress cost is a fixed 16, whatever the speed.
     */
    public float calculateStressApplied() {
        return STRESS_BASE;
    }

    @Override
    public void tick() {
        // Create's kinetic tick runs first so the speed state is current before the power check
        // below.
        super.tick();
        // Scanning and claiming only happen on the server; clients get the results through
        // sendData.
        if (level == null || level.isClientSide) return;
        // Without power the scan stops, but the node list and the node claims stay as they are and
        // are not released.
        if (!hasRotationPower()) return;
        if (--scanCooldown <= 0) {
            // The countdown is reset before the scan, so a scan always starts a full 20-tick wait.
            scanCooldown = SCAN_INTERVAL;
            scanNodes();
        }
    }

    /** 登记范围内最近的空闲可用节点，释放掉出列表但仍指向本机的节点。 */
    private void scanNodes() {
        // Each node in range goes into one group: claimed by another coordinator (taken), not
        // operational (unusable), or free.
        List<FireControlNodeBlockEntity> free = new ArrayList<>();
        int unusable = 0;
        int taken = 0;
        // The cube spans 65 positions on each axis, which is 274,625 block entity lookups for each
        // scan.
        for (BlockPos p : BlockPos.betweenClosed(worldPosition.offset(-SCAN_RADIUS, -SCAN_RADIUS, -SCAN_RADIUS),
                worldPosition.offset(SCAN_RADIUS, SCAN_RADIUS, SCAN_RADIUS))) {
            if (!(level.getBlockEntity(p) instanceof FireControlNodeBlockEntity n)) continue;
            BlockPos master = n.getMasterPos();
            // A node whose master is this coordinator is not counted as taken. An operational one
            // qualifies again as free, which keeps it listed. A non-operational one counts as
            // unusable, drops off the list and is released below.
            if (master != null && !master.equals(worldPosition)) taken++;
            else if (!n.isOperational()) unusable++;
            else free.add(n);
        }
        // Sorts nearest first by squared distance; List.sort is stable, so equal distances keep
        // their scan order.
        free.sort((a, b) -> Double.compare(a.getBlockPos().distSqr(worldPosition), b.getBlockPos().distSqr(worldPosition)));
        // Trims to the 10 nearest; with 12 free nodes the two farthest are left unclaimed.
        if (free.size() > MAX_NODES) free.subList(MAX_NODES, free.size()).clear();
        // A copy of the old list is needed to find which nodes were dropped after nodes is
        // cleared.
        List<BlockPos> previous = new ArrayList<>(nodes);
        nodes.clear();
        for (FireControlNodeBlockEntity n : free) {
            nodes.add(n.getBlockPos().immutable());
            // Claims the node, or confirms the claim when it is already ours.
            n.setMaster(worldPosition);
        }
        for (BlockPos np : previous) {
            if (nodes.contains(np)) continue;
            if (!(level.getBlockEntity(np) instanceof FireControlNodeBlockEntity n)) continue;
            // A dropped node is released only if it still names this coordinator, so a claim made
            // by another coordinator is left alone.
            if (worldPosition.equals(n.getMasterPos())) n.setMaster(null);
        }
        // Syncs only when something changed. List equality depends on order, so if the same nodes
        // come back in a new distance order, that also saves and sends data.
        if (!nodes.equals(previous) || unusable != nearbyUnusableCount || taken != nearbyTakenCount) {
            nearbyUnusableCount = unusable;
            nearbyTakenCount = taken;
            setChanged();
            sendData();
        }
    }

    /**
     * Returns the live internal list, not a copy.
     */
    public List<BlockPos> getNodes() { return nodes; }

    public int getNodeCount() { return nodes.size(); }

    public int getNearbyUnusableCount() { return nearbyUnusableCount; }

    public int getNearbyTakenCount() { return nearbyTakenCount; }

    /** 已登记且仍在的节点。 */
    private List<FireControlNodeBlockEntity> liveNodes() {
        List<FireControlNodeBlockEntity> out = new ArrayList<>();
        if (level == null) return out;
        for (BlockPos np : nodes) {
            if (level.getBlockEntity(np) instanceof FireControlNodeBlockEntity n) out.add(n);
        }
        return out;
    }

    // ---- 归属 ----

    /** 由计算机指派 / 脱除。 */
    public void setMaster(@Nullable BlockPos master) {
        // Does nothing when the master is unchanged, with both null or equal, so repeated
        // assignment by the computer causes no save or sync.
        if (master == null ? masterPos == null : master.equals(masterPos)) return;
        // Stores an immutable copy so a mutable position passed in cannot change it later.
        masterPos = master == null ? null : master.immutable();
        setChanged();
        sendData();
    }

    @Nullable
    public BlockPos getMasterPos() { return masterPos; }

    /** 在线 = 已被计算机登记。 */
    public boolean isOnline() { return masterPos != null; }

    // ---- 动力 ----

    public boolean hasRotationPower() {
        return isSpeedRequirementFulfilled();
    }

    /** 本方块所需的最低转速。 */
    public float requiredRpm() {
        // Reads the minimum speed level from the block. If the block is not an IRotate, 0 is
        // reported.
        if (getBlockState().getBlock() instanceof IRotate ir) {
            return ir.getMinimumRequiredSpeedLevel().getSpeedValue();
        }
        return 0.0F;
    }

    // ---- 目标与弧模式 ----

    public void setTarget(double x, double y, double z) {
        // Only stores the target and syncs it. Nodes get the target when layAllTarget is called.
        targetX = x;
        targetY = y;
        targetZ = z;
        hasTarget = true;
        setChanged();
        sendData();
    }

    public boolean hasTarget() { return hasTarget; }
    public double getTargetX() { return targetX; }
    public double getTargetY() { return targetY; }
    public double getTargetZ() { return targetZ; }

    /** 设定弧模式并下发给所有节点。 */
    public void setMode(ArcMode mode) {
        // The new mode goes to every live node at once, and layAllTarget also uses it for later
        // aiming.
        this.mode = mode;
        for (FireControlNodeBlockEntity n : liveNodes()) n.setArcMode(mode);
        setChanged();
        sendData();
    }

    public void cycleMode() {
        setMode(mode.next());
    }

    /** 有动力且有目标时让所有节点瞄准目标；至少一门开始瞄准时返回 true。 */
    public boolean layAllTarget() {
        // Aiming needs power, a stored target and a server-side level. The result is true as soon
        // as any live node exists, whatever aimAt did with it.
        if (!hasRotationPower() || !hasTarget || level == null || level.isClientSide()) return false;
        boolean any = false;
        for (FireControlNodeBlockEntity n : liveNodes()) {
            n.aimAt(targetX, targetY, targetZ, mode);
            any = true;
        }
        return any;
    }

    /** 全部节点开火；返回接受开火的节点数。 */
    public int fireAll() {
        // No power or target check happens here; each node's fire decides whether it accepts, and
        // only accepted shots are counted.
        int fired = 0;
        for (FireControlNodeBlockEntity n : liveNodes()) {
            if (n.fire()) fired++;
        }
        return fired;
    }

    /** 已就位（isAimed）的节点数。 */
    public int getReadyCount() {
        int ready = 0;
        for (FireControlNodeBlockEntity n : liveNodes()) {
            if (n.isAimed()) ready++;
        }
        return ready;
    }

    /** 已就位节点中最长的解算飞行时间（tick）。 */
    public double getMaxAirTime() {
        // Only aimed nodes count; with none aimed the result is 0.
        double max = 0.0;
        for (FireControlNodeBlockEntity n : liveNodes()) {
            if (n.isAimed()) max = Math.max(max, n.getSolutionAirTime());
        }
        return max;
    }

    /** 让每门已就位的炮提前各自的飞行时间开火，使炮弹都在 baseTick 落地；返回排期成功的节点数。 */
    public int scheduleSalvo(long baseTick, FireMode fireMode) {
        int scheduled = 0;
        for (FireControlNodeBlockEntity n : liveNodes()) {
            if (!n.isAimed()) continue;
            // Fire tick is baseTick minus the air time rounded up. With baseTick 1000 and an air
            // time of 37.2, the fire tick is 962, so fire tick plus the rounded air time comes
            // back to baseTick. Nodes with longer flights are given earlier fire ticks.
            if (n.scheduleFire(baseTick - (long) Math.ceil(n.getSolutionAirTime()), baseTick, fireMode)) scheduled++;
        }
        return scheduled;
    }

    /** 清空本机与所有节点的目标。 */
    public void clearTarget() {
        // Nodes lose their targets too, not only this block.
        hasTarget = false;
        for (FireControlNodeBlockEntity n : liveNodes()) n.clearTarget();
        setChanged();
        sendData();
    }

    public void onRemoved() {
        // Only nodes that still name this coordinator are released; then the list is emptied so
        // nothing refers to them.
        for (FireControlNodeBlockEntity n : liveNodes()) {
            if (worldPosition.equals(n.getMasterPos())) n.setMaster(null);
        }
        nodes.clear();
    }

    // ---- 范围描边（左键开关） ----

    @Override public boolean isRangeVisible() { return rangeVisible; }

    @Override public void toggleRangeVisible() {
        // The flag flips on the side that calls it; sendData sends the new value to clients, which
        // mirror it in read.
        rangeVisible = !rangeVisible;
        setChanged();
        sendData();
    }

    /** 在客户端载入时同步 RangeDisplayState 缓存。 */
    @Override
    public void onLoad() {
        super.onLoad();
        // Only the client mirrors the flag into RangeDisplayState, so the outline shows after a
        // chunk load without a toggle.
        if (level != null && level.isClientSide) {
            RangeDisplayState.set(worldPosition, rangeVisible);
        }
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.putBoolean("HasTarget", hasTarget);
        // Target coordinates are saved only while a target is set; read then gets 0 for absent
        // keys, because CompoundTag returns 0 for missing numbers.
        if (hasTarget) {
            tag.putDouble("TargetX", targetX);
            tag.putDouble("TargetY", targetY);
            tag.putDouble("TargetZ", targetZ);
        }
        // The arc mode is stored by enum name and restored by ArcMode.byName.
        tag.putString("ArcMode", mode.name());
        // HasMaster stands for null: when it is false no master coordinates are written and read
        // restores null.
        tag.putBoolean("HasMaster", masterPos != null);
        if (masterPos != null) {
            tag.putInt("MasterX", masterPos.getX());
            tag.putInt("MasterY", masterPos.getY());
            tag.putInt("MasterZ", masterPos.getZ());
        }
        // Each node position is saved as a compound with X, Y and Z, in list order, so the
        // nearest-first order survives.
        ListTag list = new ListTag();
        for (BlockPos p : nodes) {
            CompoundTag e = new CompoundTag();
            e.putInt("X", p.getX());
            e.putInt("Y", p.getY());
            e.putInt("Z", p.getZ());
            list.add(e);
        }
        tag.put("Nodes", list);
        // The NearbyNodes key holds the unusable count, which is separate from the taken count
        // under NearbyTaken.
        tag.putInt("NearbyNodes", nearbyUnusableCount);
        tag.putInt("NearbyTaken", nearbyTakenCount);
        tag.putBoolean("RangeVisible", rangeVisible);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        hasTarget = tag.getBoolean("HasTarget");
        targetX = tag.getDouble("TargetX");
        targetY = tag.getDouble("TargetY");
        targetZ = tag.getDouble("TargetZ");
        mode = ArcMode.byName(tag.getString("ArcMode"));
        // Without the HasMaster flag the master is null, even if coordinates from older data are
        // still present.
        masterPos = tag.getBoolean("HasMaster")
                ? new BlockPos(tag.getInt("MasterX"), tag.getInt("MasterY"), tag.getInt("MasterZ")) : null;
        // Cleared first, so loaded data replaces the list instead of adding to it.
        nodes.clear();
        // Only compound entries are read; a missing Nodes key gives an empty list and so no nodes.
        ListTag list = tag.getList("Nodes", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag e = list.getCompound(i);
            nodes.add(new BlockPos(e.getInt("X"), e.getInt("Y"), e.getInt("Z")));
        }
        nearbyUnusableCount = tag.getInt("NearbyNodes");
        nearbyTakenCount = tag.getInt("NearbyTaken");
        rangeVisible = tag.getBoolean("RangeVisible");
        // Every client sync updates the outline cache, so a toggle made on the server shows up at
        // once.
        if (level != null && level.isClientSide) RangeDisplayState.set(worldPosition, rangeVisible);
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        tooltip.add(Component.literal("    ")
                .append(Component.translatable("block.create_ballistics.fire_control_coordinator")));
        // Shows the scan radius of 32 and whether the outline is on or off.
        tooltip.add(Component.translatable("gui.create_ballistics.range_hint",
                SCAN_RADIUS, Component.translatable(rangeVisible
                        ? "gui.create_ballistics.range_on"
                        : "gui.create_ballistics.range_off")));
        if (masterPos != null) {
            // The master position is printed as PosDisplay.of gives it, not as the raw stored
            // coordinates.
            BlockPos shown = PosDisplay.of(level, masterPos);
            tooltip.add(Component.literal("  ").append(Component.translatable("gui.create_ballistics.master"))
                    .append(String.format(Locale.ROOT, ": [%d, %d, %d]", shown.getX(), shown.getY(), shown.getZ())));
        } else {
            tooltip.add(Component.literal("  ").append(Component.translatable("gui.create_ballistics.master_none")));
        }
        // Node count against the limit, for example 3 / 10.
        tooltip.add(Component.literal("  ").append(Component.translatable("gui.create_ballistics.nodes"))
                .append(": " + getNodeCount() + " / " + MAX_NODES));
        // Without power, the ready count and the target are left out and only Create's kinetic
        // lines are added.
        if (!hasRotationPower()) return super.addToGoggleTooltip(tooltip, isPlayerSneaking);
        tooltip.add(Component.literal("  ").append(Component.translatable("gui.create_ballistics.ready"))
                .append(": " + getReadyCount() + " / " + getNodeCount()));
        tooltip.add(Component.literal("  ").append(Component.translatable("gui.create_ballistics.target"))
                .append(": ").append(hasTarget
                        ? Component.literal(String.format(Locale.ROOT, "[%.0f, %.0f, %.0f]", targetX, targetY, targetZ))
                        : Component.translatable("gui.create_ballistics.no_target")));
        return super.addToGoggleTooltip(tooltip, isPlayerSneaking);
    }
}
