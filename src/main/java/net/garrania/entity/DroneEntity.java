package net.garrania.entity;

import java.util.UUID;

import net.garrania.cbc.ActiveBallistics;
import net.garrania.cbc.SableCompat;
import net.garrania.client.DroneClientAccess;
import net.garrania.item.MonitorItem;
import net.garrania.registry.ModItems;
import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Remote drone: a pickable entity with limited durability that moves along
 * its own delta movement under gravity and rotor thrust. It is controlled
 * via {@link #setControlKeys(int)} and {@link #applyLook(double, double)}
 * sent from a pilot.
 */
public class DroneEntity extends Entity implements GeoAnimatable {

    private final AnimatableInstanceCache animatableCache = GeckoLibUtil.createInstanceCache(this);

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {

    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return animatableCache;
    }

    @Override
    public double getTick(Object entity) {
        return tickCount;
    }

    /**
     * Hard durability. The drone loses durability when it crashes (an impact
     * above {@link #CRASH_SPEED}) or while it is in water.
     */
    public static final double MAX_DURABILITY = 30.0;

    /** Impact speed (blocks/tick) above which the drone takes crash damage. */
    private static final double CRASH_SPEED = 0.2;

    /** Damage scale for crashing: {@code CRASH_DAMAGE * (speed - CRASH_SPEED)^2}. */
    private static final double CRASH_DAMAGE = 8.0;

    /** Explosion strength when destroyed. */
    private static final float EXPLOSION_POWER = 1.2f;

    /** Ticks between verifying the controller still holds this drone's monitor. */
    private static final int VERIFY_CONTROLLER_INTERVAL = 40;

    /** Per-tick horizontal/vertical air drag while airborne. */
    private static final double DRAG_HORIZONTAL = 0.965;
    private static final double DRAG_VERTICAL = 0.7;

    /** Collective thrust limits. */
    private static final float MAX_POWER = 0.2f;
    private static final float IDLE_POWER = 0.02f;
    private static final float MIN_HOVER_POWER = 0.06f;

    /** Per-tick upward acceleration applied for each unit of power. */
    private static final double LIFT_PER_POWER = 0.6;

    /**
     * Per-tick horizontal acceleration (blocks/tick²) for each unit of bank /
     * attitude command, applied along the yaw-relative horizontal axes.
     */
    private static final double TILT_TO_ACCEL = 0.017;

    /** Passive gravitational acceleration. */
    private static final double GRAVITY = 0.06;

    /** Client-side smoothing toward the last received network position. */
    private double lerpX;
    private double lerpY;
    private double lerpZ;
    private int lerpSteps;

    /**
     * When the drone is carried by a structure, an interpolation target that is
     * within {@code CARRY_LEAD_TICKS} ticks of carry plus {@code CARRY_LEAD_SLACK}
     * blocks is considered reached, and interpolation stops.
     */
    private static final double CARRY_LEAD_TICKS = 2.0;
    private static final double CARRY_LEAD_SLACK = 0.05;

    /** Per-tick bit-flag input bits. */
    public static final int KEY_LEFT     = 1;
    public static final int KEY_RIGHT    = 2;
    public static final int KEY_FORWARD  = 4;
    public static final int KEY_BACK     = 8;
    public static final int KEY_UP       = 16;
    public static final int KEY_DOWN     = 32;

    /** Camera pitch limits. */
    private static final float MIN_LOOK_PITCH = -10.0f;
    private static final float MAX_LOOK_PITCH = 90.0f;

    /** Latest control input received from the pilot (see KEY_* bits). */
    private int controlKeys;
    private double lookSpeedX;
    private double lookSpeedY;

    private float tiltRoll;
    private float tiltPitch;
    private int holdTickX;
    private int holdTickY;
    private int holdTickZ;

    @Override
    public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps) {
        // The locally piloted drone keeps its predicted rotation unless the server disagrees strongly.
        float yawDeviation = Mth.wrapDegrees(yRot - getYRot());
        // wrapDegrees makes the deviation take the short way round, so 350 vs 10 counts as 20
        // degrees, not 340. The local pilot's prediction survives unless yaw is off by more than
        // 120 or pitch by more than 30.
        if (!pilotedLocally() || Math.abs(yawDeviation) > 120.0f)
            setYRot(getYRot() + yawDeviation);
        if (!pilotedLocally() || Math.abs(xRot - getXRot()) > 30.0f)
            setXRot(xRot);
        lerpX = x;
        lerpY = y;
        lerpZ = z;
        lerpSteps = steps;
    }

    @Override
    public double lerpTargetX() {
        // With no interpolation pending, the target is the current position.
        return lerpSteps > 0 ? lerpX : getX();
    }

    @Override
    public double lerpTargetY() {
        return lerpSteps > 0 ? lerpY : getY();
    }

    @Override
    public double lerpTargetZ() {
        return lerpSteps > 0 ? lerpZ : getZ();
    }

    private void stepInterpolation(Vec3 carry) {
        if (lerpSteps <= 0) return;
        double residual = Math.sqrt(Mth.square(lerpX - getX()) + Mth.square(lerpY - getY()) + Mth.square(lerpZ - getZ()));
        // Carry below 1e-6 blocks counts as none.
        boolean carried = carry.lengthSqr() > 1.0e-12;
        // While carried, the drone already moves with the structure each tick. A target within two
        // ticks of carry plus slack counts as reached. For example, a carry of 0.3 blocks/tick
        // gives a threshold of 0.65 blocks.
        if (carried && residual < CARRY_LEAD_TICKS * carry.length() + CARRY_LEAD_SLACK) {
            lerpSteps = 0;
            return;
        }
        // Moving 1/lerpSteps of the remaining gap lands exactly on the target after lerpSteps
        // ticks. With 3 steps that is 1/3, then 1/2, then the whole remainder.
        double amount = 1.0 / lerpSteps;
        setPos(Mth.lerp(amount, getX(), lerpX), Mth.lerp(amount, getY(), lerpY), Mth.lerp(amount, getZ(), lerpZ));
        lerpSteps--;
    }

    /** Tick of the last control or look packet from the pilot. */
    private int lastPilotPacketTick = -1000;

    /** Ticks without pilot packets after which the drone counts as uncontrolled. */
    private static final int PILOT_TIMEOUT_TICKS = 5;

    /** Guards against repeated destruction. */
    private boolean destroyed;

    /** UUID of the player controlling this drone. Empty when unpiloted. */
    private static final EntityDataAccessor<String> CONTROLLER =
            SynchedEntityData.defineId(DroneEntity.class, EntityDataSerializers.STRING);

    /** Display name of the controller, so clients don't have to resolve the UUID. */
    private static final EntityDataAccessor<String> CONTROLLER_NAME =
            SynchedEntityData.defineId(DroneEntity.class, EntityDataSerializers.STRING);

    /** Remaining hard durability. Reaching zero ends in destruction. */
    private static final EntityDataAccessor<Float> DURABILITY =
            SynchedEntityData.defineId(DroneEntity.class, EntityDataSerializers.FLOAT);

    /** Engine output: thrust along the vertical axis, between 0 and {@link #MAX_POWER}. */
    private static final EntityDataAccessor<Float> POWER =
            SynchedEntityData.defineId(DroneEntity.class, EntityDataSerializers.FLOAT);

    public DroneEntity(EntityType<? extends DroneEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(CONTROLLER, "");
        builder.define(CONTROLLER_NAME, "");
        builder.define(DURABILITY, (float) MAX_DURABILITY);
        builder.define(POWER, IDLE_POWER);
    }

    public float getPower() {
        return entityData.get(POWER);
    }

    private void setPower(float power) {
        entityData.set(POWER, Mth.clamp(power, 0.0f, MAX_POWER));
    }

    /** Whether the engine output is above the running threshold. */
    public boolean engineRunning() {
        // IDLE_POWER (0.02) is below this threshold and MIN_HOVER_POWER (0.06) is above it.
        return Math.abs(getPower()) > 0.05f;
    }

    @Override
    public void tick() {
        super.tick();

        if (level().isClientSide) {
            // The locally piloted drone is not carried, since its position comes from its own
            // prediction.
            Vec3 carry = pilotedLocally() || !ActiveBallistics.sableLoaded()
                    ? Vec3.ZERO : SableCompat.structureDisplacementAt(level(), position());
            if (carry.lengthSqr() > 1.0e-12)
                setPos(getX() + carry.x, getY() + carry.y, getZ() + carry.z);
            stepInterpolation(carry);
            return;
        }

        if (tickCount % VERIFY_CONTROLLER_INTERVAL == 0)
            verifyController();

        applyPilotInput();

        // Constant gravity; applyPilotInput supplies the thrust that pushes
        // back against it.
        setDeltaMovement(getDeltaMovement().add(0, -GRAVITY, 0));

        // Link loss: while the pilot is actively controlling, the drone is
        // destroyed once it reaches the nearer of the pilot's view distance
        // and the server's simulation distance, measured in chunks, and the
        // pilot is told which edge was hit.
        boolean controlled = tickCount - lastPilotPacketTick <= PILOT_TIMEOUT_TICKS;
        if (controlled && level() instanceof ServerLevel serverLevel) {
            var playerList = serverLevel.getServer().getPlayerList();
            ServerPlayer pilot = playerList.getPlayer(controllerId());
            if (pilot != null && pilot.isAlive() && pilot.level() == level()) {
                int renderChunks = pilot.requestedViewDistance();
                int simChunks = playerList.getSimulationDistance();
                // The nearer edge wins.
                boolean renderEdgeIsNearer = renderChunks <= simChunks;
                int limitChunks = Math.min(renderChunks, simChunks);
                // Shifting by 4 turns block coordinates into chunk coordinates. The distance is
                // the larger axis gap, so a limit of 8 is reached when the drone is 8 chunks away
                // on either axis.
                int dxChunks = Math.abs((getBlockX() >> 4) - (pilot.getBlockX() >> 4));
                int dzChunks = Math.abs((getBlockZ() >> 4) - (pilot.getBlockZ() >> 4));
                if (Math.max(dxChunks, dzChunks) >= limitChunks) {
                    pilot.displayClientMessage(Component.translatable(renderEdgeIsNearer
                            ? "entity.create_ballistics.drone.link_lost_view"
                            : "entity.create_ballistics.drone.link_lost_sim"), true);
                    destroy();
                    return;
                }
            }
        }

        // A drone under active control is not carried by structures, matching the client, which
        // skips carry for the locally piloted drone.
        Vec3 carry = controlled || !ActiveBallistics.sableLoaded()
                ? Vec3.ZERO : SableCompat.structureDisplacementAt(level(), position());
        if (carry.lengthSqr() > 1.0e-12) setPos(getX() + carry.x, getY() + carry.y, getZ() + carry.z);

        Vec3 movement = getDeltaMovement();
        // Motion under 0.001 blocks/tick skips the move and the crash check.
        if (movement.lengthSqr() > 1.0e-6) {
            // A drone resting on the ground with no horizontal motion is put
            // back in place and stopped, so it reaches standstill.
            Vec3 before = position();
            boolean resting = onGround();
            move(MoverType.SELF, movement);
            Vec3 actual = position().subtract(before);
            // A drone that was grounded before and after the move, isn't rising, and has
            // horizontal speed under 0.001 is put back and stopped. Its per-tick fall of about one
            // GRAVITY is below CRASH_SPEED, so the crash check below deals no damage.
            if (resting && onGround() && movement.y <= 0 && movement.x * movement.x + movement.z * movement.z < 1.0e-6) {
                setPos(before);
                setDeltaMovement(Vec3.ZERO);
            }
            // Crash is judged by lost motion: if the squared distance actually moved is under 0.7
            // of the squared intended step, the actual distance is under about 0.84 of the
            // intended one. Damage uses the intended speed, so 0.5 blocks/tick gives (0.5 - 0.2)^2
            // * 8 = 0.72.
            if (actual.lengthSqr() < movement.lengthSqr() * 0.7)
                crash(movement.length());
        }
    }

    /** Receives fresh control input from the bound pilot (client → server). */
    public void setControlKeys(int keys) {
        this.controlKeys = keys;
        this.lastPilotPacketTick = tickCount;
    }

    private boolean pilotedLocally() {
        return level() != null && level().isClientSide && DroneClientAccess.isPilotingLocally(getUUID());
    }

    /** Predicts the server's look response locally for the controlled drone. */
    public void predictLookLocal(double speedX, double speedY) {
        setYRot(getYRot() + 0.5f * (float) speedX);
        setXRot(Mth.clamp(getXRot() + 0.5f * (float) speedY, MIN_LOOK_PITCH, MAX_LOOK_PITCH));
    }

    /** Applies a view-rate sample and resets the pilot-link timeout. */
    public void applyLook(double speedX, double speedY) {
        this.lookSpeedX = speedX;
        this.lookSpeedY = speedY;
        this.lastPilotPacketTick = tickCount;
    }

    @Override
    public boolean isAlwaysTicking() {
        return true;
    }

    /** Integrates the latest pilot command into delta movement. */
    private void applyPilotInput() {
        if (tickCount - lastPilotPacketTick > PILOT_TIMEOUT_TICKS) {
            controlKeys = 0;
            lookSpeedX = 0.0;
            lookSpeedY = 0.0;
        }

        // Airborne input is dropped when a controller is online but no longer piloting with this
        // drone's monitor. On the ground, held keys still work.
        if (!onGround() && !controllerIsPiloting()) {
            controlKeys = 0;
            lookSpeedX = 0.0;
            lookSpeedY = 0.0;
        }

        boolean left = (controlKeys & KEY_LEFT) != 0;
        boolean right = (controlKeys & KEY_RIGHT) != 0;
        boolean forward = (controlKeys & KEY_FORWARD) != 0;
        boolean back = (controlKeys & KEY_BACK) != 0;
        boolean up = (controlKeys & KEY_UP) != 0;
        boolean down = (controlKeys & KEY_DOWN) != 0;

        // Horizontal control only while airborne; on the ground bank and
        // pitch are damped instead. Vertical thrust below stays usable on the
        // ground so the drone can lift off.
        if (!onGround()) {
            // Each held tick adds 0.3, 0.6, and so on up to 1.5 degrees of tilt. The 0.7 damping
            // later in this method caps it. At steady state t = 0.7 * (t + 1.5), so t = 3.5,
            // giving 3.5 * 0.017 ≈ 0.06 blocks/tick² of acceleration.
            if (right){
                holdTickX++;
                tiltRoll -= 0.3f * Math.min(holdTickX, 5);
            } else if (left) {
                holdTickX++;
                tiltRoll += 0.3f * Math.min(holdTickX, 5);
            } else holdTickX = 0;
            if (forward){
                holdTickZ++;
                tiltPitch -= 0.3f * Math.min(holdTickZ, 5);
            } else if (back) {
                holdTickZ++;
                tiltPitch += 0.3f * Math.min(holdTickZ, 5);
            } else holdTickZ = 0;
            setDeltaMovement(getDeltaMovement().multiply(DRAG_HORIZONTAL, DRAG_VERTICAL, DRAG_HORIZONTAL));
        } else {
            setDeltaMovement(getDeltaMovement().multiply(0.8, 1.0, 0.8));
            setXRot(getXRot() * 0.7f);
            tiltRoll *= 0.7f;
            tiltPitch *= 0.7f;
        }

        // Every 4th tick in water slows the drone to 0.6 and costs 0.25 plus twice its speed, so
        // 0.5 blocks/tick costs 1.25 of the 30 durability.
        if (this.isInWater() && tickCount % 4 == 0) {
            this.setDeltaMovement(this.getDeltaMovement().multiply(0.6, 0.6, 0.6));
            this.hurt(this.damageSources().flyIntoWall(), (float) (0.25 + this.getDeltaMovement().length() * 2.0));
        }

        // Thrust: held vertical keys ramp the power up or down and set a
        // vertical speed that grows with the hold time.
        Vec3 motion = getDeltaMovement();
        // Uses the motion captured before the thrust change. Holding up replaces vertical speed
        // outright, dropping gravity and drag for this tick. After 4 held ticks the speed is 0.2
        // before lift is added.
        if (up) {
            this.holdTickY++;
            setPower(Math.min(getPower() + 0.01f * Math.min(this.holdTickY, 5), MAX_POWER));
            setDeltaMovement(motion.x, 0.05 * holdTickY, motion.z);
        } else if (down) {
            this.holdTickY++;
            // Descending can cut power to zero only on the ground. Airborne, it keeps at least
            // MIN_HOVER_POWER.
            setPower(Math.max(getPower() - 0.02f * Math.min(this.holdTickY, 5), onGround() ? 0f : MIN_HOVER_POWER));
            setDeltaMovement(motion.x, -0.05 * holdTickY, motion.z);
        } else{
            this.holdTickY = 0;
        }

        // No vertical key held: power rises while sinking and otherwise
        // spools down toward idle.
        if (!up && !down)
            setPower(motion.y < 0
                    ? Math.min(getPower() + 0.005f, MAX_POWER)
                    : Math.max(getPower() - (onGround() ? 0.0005f : 0.005f), IDLE_POWER));

        // Damp bank and pitch so tilt does not build up into unbounded drift.
        tiltRoll *= 0.7f;
        tiltPitch *= 0.7f;

        // At yaw 0, frontVec is +Z and rightVec is +X. The right key makes tiltRoll negative, so
        // it pushes along -rightVec. The forward key makes tiltPitch negative, so it pushes along
        // +frontVec.
        Vec3 frontVec = new Vec3(Mth.sin(-getYRot() * (float) (Math.PI / 180)), 0, Mth.cos(getYRot() * (float) (Math.PI / 180))).normalize();
        Vec3 rightVec = new Vec3(Mth.cos(-getYRot() * (float) (Math.PI / 180)), 0, Mth.sin(getYRot() * (float) (Math.PI / 180))).normalize();
        // Lift balances GRAVITY at power 0.1 (0.1 * 0.6 = 0.06). At MAX_POWER the net climb is
        // 0.12 - 0.06 = 0.06 per tick, and at MIN_HOVER_POWER the drone still sinks by 0.024 per
        // tick.
        setDeltaMovement(getDeltaMovement()
                .add(0, getPower() * LIFT_PER_POWER, 0)
                .add(rightVec.scale(tiltRoll * TILT_TO_ACCEL))
                .add(frontVec.scale(-tiltPitch * TILT_TO_ACCEL)));

        // Each look sample is applied once and then cleared. The 0.5 scale and pitch clamp must
        // match predictLookLocal, or the local prediction drifts from the server.
        if (lookSpeedX != 0.0 || lookSpeedY != 0.0) {
            setYRot(getYRot() + 0.5f * (float) lookSpeedX);
            setXRot(Mth.clamp(getXRot() + 0.5f * (float) lookSpeedY, MIN_LOOK_PITCH, MAX_LOOK_PITCH));
            lookSpeedX = 0.0;
            lookSpeedY = 0.0;
        }
    }

    /** Speed excess above {@link #CRASH_SPEED} squared, scaled by {@link #CRASH_DAMAGE}. */
    private void crash(double impactSpeed) {
        double excess = impactSpeed - CRASH_SPEED;
        if (excess <= 0) return;
        hurt(damageSources().flyIntoWall(), (float) (excess * excess * CRASH_DAMAGE));
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Every damage source lowers durability. The client and already-removed drones ignore
        // damage.
        if (level().isClientSide || isRemoved()) return false;
        double durability = getDurability() - amount;
        if (durability <= 0) destroy();
        else setDurability(durability);
        return true;
    }

    /** Shatters the drone: weak explosive blast, no loot, links forgotten. Idempotent. */
    private void destroy() {
        // The flag is set before discard and explode, so any re-entry during the blast returns at
        // once.
        if (destroyed) return;
        destroyed = true;
        // Unlinking runs before discard while the controller id is still readable.
        forgetMe();
        discard();
        if (level() instanceof ServerLevel serverLevel)
            serverLevel.explode(this, getX(), getY(), getZ(), EXPLOSION_POWER, Level.ExplosionInteraction.NONE);
    }

    /** Purges this drone from every monitor linking it. */
    private void forgetMe() {
        MonitorItem.unlinkAll(level(), getUUID(), controllerId());
    }

    /**
     * Confirms the controller still holds a monitor bound to this drone and
     * clears the controller otherwise. An offline controller leaves the link
     * intact.
     */
    private void verifyController() {
        UUID ownerId = controllerId();
        if (ownerId == null || !(level() instanceof ServerLevel serverLevel)) return;
        var owner = serverLevel.getServer().getPlayerList().getPlayer(ownerId);
        // An offline owner keeps the link; only an online owner without a linked monitor is
        // cleared.
        if (owner == null) return;
        if (!MonitorItem.holdsMonitorLinkedTo(owner, getUUID()))
            clearController();
    }

    /**
     * Whether the bound pilot is still piloting this drone. No controller or
     * an offline controller counts as piloting.
     */
    private boolean controllerIsPiloting() {
        UUID ownerId = controllerId();
        // No controller or an offline controller counts as piloting, so input is not dropped for
        // them.
        if (ownerId == null || !(level() instanceof ServerLevel serverLevel)) return true;
        var owner = serverLevel.getServer().getPlayerList().getPlayer(ownerId);
        if (owner == null) return true;
        ItemStack held = owner.getMainHandItem();
        return MonitorItem.isPiloting(held) && getUUID().equals(MonitorItem.linkedDrone(held));
    }

    @Nullable
    private UUID controllerId() {
        String id = getController();
        // Both no controller and an unparsable id yield null.
        if (id == null) return null;
        try {
            return UUID.fromString(id);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    @Override
    public boolean isPickable() {
        return true;
    }

    public double getDurability() {
        return entityData.get(DURABILITY);
    }

    private void setDurability(double value) {
        // Durability never drops below zero and is stored as a float.
        entityData.set(DURABILITY, (float) Math.max(0, value));
    }

    @Nullable
    public String getController() {
        String controller = entityData.get(CONTROLLER);
        // Synced strings can't be null, so the empty string stands for no controller.
        return controller.isEmpty() ? null : controller;
    }

    @Nullable
    public String getControllerName() {
        String name = entityData.get(CONTROLLER_NAME);
        return name.isEmpty() ? null : name;
    }

    public void setController(Player player) {
        entityData.set(CONTROLLER, player.getStringUUID());
        entityData.set(CONTROLLER_NAME, player.getDisplayName().getString());
    }

    public void clearController() {
        entityData.set(CONTROLLER, "");
        entityData.set(CONTROLLER_NAME, "");
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (stack.getItem() instanceof MonitorItem monitor) {
            // The client only reports success; the link is toggled on the server.
            if (level().isClientSide) return InteractionResult.SUCCESS;
            return monitor.toggleLink(player, stack, this)
                    ? InteractionResult.CONSUME : InteractionResult.FAIL;
        }
        // Sneak-use with an empty hand returns the drone as an item without an explosion and
        // unlinks it.
        if (player.isSecondaryUseActive() && stack.isEmpty()) {
            if (!level().isClientSide) {
                player.displayClientMessage(Component.translatable(
                                "entity.create_ballistics.drone.recovered")
                        .withStyle(ChatFormatting.GRAY), true);
                spawnAtLocation(new ItemStack(ModItems.DRONE.get()));
                forgetMe();
                discard();
            }
            return InteractionResult.sidedSuccess(level().isClientSide);
        }
        return super.interact(player, hand);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // A missing Durability key keeps the full default. A missing Controller reads as empty,
        // which clears the controller.
        if (tag.contains("Durability")) setDurability(tag.getDouble("Durability"));
        entityData.set(CONTROLLER, tag.getString("Controller"));
        entityData.set(CONTROLLER_NAME, tag.getString("ControllerName"));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putDouble("Durability", getDurability());
        String controller = getController();
        // With no controller the keys are omitted, and loading reads that back as empty.
        if (controller != null) tag.putString("Controller", controller);
        String name = getControllerName();
        if (name != null) tag.putString("ControllerName", name);
    }
}
