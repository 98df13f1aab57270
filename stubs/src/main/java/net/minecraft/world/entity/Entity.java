// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.Entity: position, rotation, motion with full-cube block
// collision, water state, synched data, removal and save/load; only the members create_ballistics uses.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public abstract class Entity implements SyncedDataHolder {
    private static final AtomicInteger COUNTER = new AtomicInteger();
    public double xo, yo, zo;
    public float yRotO, xRotO;
    public int tickCount;
    public boolean horizontalCollision;
    protected final SynchedEntityData entityData;
    private final EntityType<?> type;
    private final Level level;
    private final RandomSource random = RandomSource.create();
    private final int id = COUNTER.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO, deltaMovement = Vec3.ZERO;
    private AABB bb;
    private float yRot, xRot;
    private boolean onGround, wasTouchingWater, removed, shiftKeyDown;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        entityData = builder.build();
        setPos(0, 0, 0);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);
    protected abstract void readAdditionalSaveData(CompoundTag tag);
    protected abstract void addAdditionalSaveData(CompoundTag tag);

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public int getId() { return id; }
    public SynchedEntityData getEntityData() { return entityData; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public String getStringUUID() { return uuid.toString(); }
    public RandomSource getRandom() { return random; }
    public DamageSources damageSources() { return new DamageSources(); }

    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public Vec3 position() { return position; }
    public int getBlockX() { return Mth.floor(position.x); }
    public int getBlockZ() { return Mth.floor(position.z); }
    public BlockPos blockPosition() { return BlockPos.containing(position.x, position.y, position.z); }
    public final void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        float w = type.getWidth() / 2;
        bb = new AABB(x - w, y, z - w, x + w, y + type.getHeight(), z + w);
    }

    public AABB getBoundingBox() { return bb; }
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void setDeltaMovement(double x, double y, double z) { setDeltaMovement(new Vec3(x, y, z)); }
    public boolean onGround() { return onGround; }
    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public float getXRot() { return xRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }

    /** Mouse look: turns by 0.15 degrees per unit (pitch clamped to +-90), old rotation moving along. */
    public void turn(double yaw, double pitch) {
        float dx = (float) pitch * 0.15f, dy = (float) yaw * 0.15f;
        xRot = Mth.clamp(xRot + dx, -90f, 90f);
        yRot += dy;
        xRotO = Mth.clamp(xRotO + dx, -90f, 90f);
        yRotO += dy;
    }

    public Vec3 getPosition(float partial) {
        return new Vec3(Mth.lerp(partial, xo, getX()), Mth.lerp(partial, yo, getY()), Mth.lerp(partial, zo, getZ()));
    }

    public float getEyeHeight() { return type.getHeight() * 0.85f; }
    public double getEyeY() { return getY() + getEyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(getX(), getEyeY(), getZ()); }
    public Vec3 getEyePosition(float partial) { return getPosition(partial).add(0, getEyeHeight(), 0); }
    public Vec3 getLookAngle() { return viewVector(xRot, yRot); }

    public Vec3 getViewVector(float partial) {
        return viewVector(Mth.lerp(partial, xRotO, xRot), Mth.lerp(partial, yRotO, yRot));
    }

    private static Vec3 viewVector(float xRot, float yRot) {
        double p = Math.toRadians(xRot), y = Math.toRadians(-yRot);
        return new Vec3(Math.sin(y) * Math.cos(p), -Math.sin(p), Math.cos(y) * Math.cos(p));
    }

    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other.getX(), other.getY(), other.getZ())); }
    public double distanceToSqr(double x, double y, double z) { return position.distanceToSqr(new Vec3(x, y, z)); }

    /** Server update: keeps the old position and rotation, counts the tick and refreshes the water state. */
    public void tick() {
        xo = getX();
        yo = getY();
        zo = getZ();
        yRotO = yRot;
        xRotO = xRot;
        tickCount++;
        // Only whole water blocks overlapping the box count; Minecraft checks the water fluid
        // state, so waterlogged blocks also count there, and it also reads fluid height and pushes
        // the entity along currents, none of which happens here.
        wasTouchingWater = false;
        AABB w = bb.inflate(-0.001);
        for (BlockPos p : BlockPos.betweenClosed(BlockPos.containing(w.minX, w.minY, w.minZ), BlockPos.containing(w.maxX, w.maxY, w.maxZ)))
            wasTouchingWater |= level.getBlockState(p).is(Blocks.WATER);
    }

    public boolean isInWater() { return wasTouchingWater; }

    /** Moves by v, stopped by full-cube blocks axis by axis (Y first); a blocked axis loses its motion. */
    public void move(MoverType type, Vec3 v) {
        // Every block whose state blocks motion is treated as a full cube, where Minecraft
        // collides with each block's real shape; here the mover type is ignored and there is no
        // step-up, no landing callback and no fall handling.
        double[] want = {v.x, v.y, v.z}, got = new double[3];
        AABB box = bb;
        for (int a : Math.abs(v.x) < Math.abs(v.z) ? new int[]{1, 2, 0} : new int[]{1, 0, 2}) {
            got[a] = clip(box, a, want[a]);
            box = box.move(a == 0 ? got[a] : 0, a == 1 ? got[a] : 0, a == 2 ? got[a] : 0);
        }
        setPos(getX() + got[0], getY() + got[1], getZ() + got[2]);
        boolean hitX = got[0] != want[0], hitY = got[1] != want[1], hitZ = got[2] != want[2];
        horizontalCollision = hitX || hitZ;
        onGround = hitY && want[1] < 0;
        Vec3 d = deltaMovement;
        setDeltaMovement(hitX ? 0 : d.x, hitY ? 0 : d.y, hitZ ? 0 : d.z);
    }

    private double clip(AABB box, int axis, double d) {
        if (d == 0) return 0;
        double[] lo = {box.minX, box.minY, box.minZ}, hi = {box.maxX, box.maxY, box.maxZ};
        int[] from = new int[3], to = new int[3];
        for (int i = 0; i < 3; i++) {
            from[i] = Mth.floor(lo[i] + (i == axis ? Math.min(d, 0) : 0));
            to[i] = Mth.floor(hi[i] + (i == axis ? Math.max(d, 0) : 0));
        }
        for (int x = from[0]; x <= to[0]; x++) for (int y = from[1]; y <= to[1]; y++) for (int z = from[2]; z <= to[2]; z++) {
            int[] c = {x, y, z};
            boolean overlaps = true;
            for (int i = 0; i < 3; i++) if (i != axis && (hi[i] <= c[i] || lo[i] >= c[i] + 1)) overlaps = false;
            if (!overlaps || !solid(new BlockPos(x, y, z))) continue;
            if (d > 0 && hi[axis] <= c[axis] + 1e-7) d = Math.min(d, c[axis] - hi[axis]);
            else if (d < 0 && lo[axis] >= c[axis] + 1 - 1e-7) d = Math.max(d, c[axis] + 1 - lo[axis]);
        }
        return d;
    }

    private boolean solid(BlockPos p) { return level.getBlockState(p).blocksMotion(); }

    /** Default network update: jump straight to the received position and rotation. */
    public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
    }

    public double lerpTargetX() { return getX(); }
    public double lerpTargetY() { return getY(); }
    public double lerpTargetZ() { return getZ(); }

    /**
     * Only sets the flag; Minecraft's discard also notifies the level's entity callback so the
     * entity leaves the world.
     */
    public void discard() { removed = true; }
    public boolean isRemoved() { return removed; }
    public boolean isAlive() { return !removed; }
    public boolean hurt(DamageSource source, float amount) { return false; }
    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    /** Drops the stack as an item entity at this entity's position (server side). */
    @Nullable
    public ItemEntity spawnAtLocation(ItemStack stack) {
        if (stack.isEmpty() || level.isClientSide) return null;
        ItemEntity item = new ItemEntity(level, getX(), getY(), getZ(), stack);
        level.addFreshEntity(item);
        return item;
    }

    public Component getDisplayName() { return Component.translatable(type.getDescriptionId()); }
    public boolean isSpectator() { return false; }
    @Nullable public Entity getVehicle() { return null; }
    public boolean isPickable() { return false; }
    public boolean isAlwaysTicking() { return false; }
    /**
     * Plays nothing, while Minecraft plays the sound at the entity's position unless the entity is
     * silent.
     */
    public void playSound(SoundEvent sound, float volume, float pitch) {}
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }

    /**
     * Writes only Pos, Motion, Rotation, OnGround and UUID plus the subclass data; Minecraft also
     * saves fall distance, fire, air, flags, tags and more.
     */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.put("Pos", list(DoubleTag.valueOf(getX()), DoubleTag.valueOf(getY()), DoubleTag.valueOf(getZ())));
        tag.put("Motion", list(DoubleTag.valueOf(deltaMovement.x), DoubleTag.valueOf(deltaMovement.y), DoubleTag.valueOf(deltaMovement.z)));
        tag.put("Rotation", list(FloatTag.valueOf(yRot), FloatTag.valueOf(xRot)));
        tag.putBoolean("OnGround", onGround);
        tag.putUUID("UUID", uuid);
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", Tag.TAG_DOUBLE), motion = tag.getList("Motion", Tag.TAG_DOUBLE), rot = tag.getList("Rotation", Tag.TAG_FLOAT);
        setPos(at(pos, 0), at(pos, 1), at(pos, 2));
        xo = getX();
        yo = getY();
        zo = getZ();
        // Motion is taken as saved, while Minecraft's load zeroes any component larger than 10 and
        // rejects non-finite positions and rotations.
        setDeltaMovement(at(motion, 0), at(motion, 1), at(motion, 2));
        yRotO = yRot = (float) at(rot, 0);
        xRotO = xRot = (float) at(rot, 1);
        onGround = tag.getBoolean("OnGround");
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        readAdditionalSaveData(tag);
    }

    private static ListTag list(Tag... tags) {
        ListTag l = new ListTag();
        for (Tag t : tags) l.add(t);
        return l;
    }

    private static double at(ListTag l, int i) { return i < l.size() && l.get(i) instanceof NumericTag n ? n.getAsDouble() : 0; }
}
