// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.Level: blocks, block entities and entities of one world,
// plus the client copy a server level keeps in step (block updates and entity mirroring).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.entity.LevelEntityGetter;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import org.jetbrains.annotations.Nullable;

public abstract class Level implements LevelReader {
    private static final int MIN_Y = -64, MAX_Y = 320;
    public final boolean isClientSide;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final Set<ChunkPos> unloaded = new HashSet<>();
    protected final Set<ChunkPos> forced = new HashSet<>();
    private final RandomSource random = RandomSource.create();
    protected long gameTime;
    @Nullable private Level copy;

    /** A server level (source null) or the client copy of {@code source}, filled with its blocks and entities. */
    protected Level(@Nullable Level source) {
        isClientSide = source != null;
        if (source == null) return;
        source.copy = this;
        for (BlockPos pos : source.blocks.keySet()) syncBlock(source, pos);
        mirrorEntities(source);
    }

    public boolean isClientSide() { return isClientSide; }
    public long getGameTime() { return gameTime; }
    public RandomSource getRandom() { return random; }
    public RegistryAccess registryAccess() { return RegistryAccess.EMPTY; }

    @Override
    public BlockState getBlockState(BlockPos pos) { return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState()); }

    @Override @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    /** Places a state (flags are not told apart: the client copy always hears of it). */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        if (state.isAir()) blocks.remove(pos); else blocks.put(pos, state);
        if (!isClientSide) old.onRemove(this, pos, state, false);
        else if (!old.is(state.getBlock())) removeBlockEntity(pos);
        if (state.getBlock() instanceof EntityBlock block) {
            BlockEntity be = getBlockEntity(pos);
            if (be != null) be.setBlockState(state);
            else if ((be = block.newBlockEntity(pos, state)) != null) setBlockEntity(be);
        }
        sendBlockUpdated(pos, old, state, flags);
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) { return setBlock(pos, Blocks.AIR.defaultBlockState(), 3); }

    public void setBlockEntity(BlockEntity be) {
        BlockEntity old = blockEntities.put(be.getBlockPos(), be);
        if (old != null && old != be) old.setRemoved();
        be.setLevel(this);
        be.onLoad();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) be.setRemoved();
    }

    /** Tells the client copy (if any) about the block at pos: its state, and its block entity's update tag. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        if (copy != null) copy.syncBlock(this, pos);
    }

    private void syncBlock(Level source, BlockPos pos) {
        BlockState state = source.getBlockState(pos);
        if (getBlockState(pos) != state) setBlock(pos, state, 3);
        BlockEntity from = source.getBlockEntity(pos);
        if (from == null) return;
        BlockEntity to = getBlockEntity(pos);
        if (to == null && (to = from.getType().create(pos, state)) != null) setBlockEntity(to);
        HolderLookup.Provider registries = source.registryAccess();
        if (to != null) to.handleUpdateTag(from.getUpdateTag(registries), registries);
    }

    /** Every chunk is loaded unless the host unloaded it; a forced chunk stays loaded anyway. */
    public boolean isLoaded(BlockPos pos) {
        ChunkPos chunk = new ChunkPos(pos);
        return !unloaded.contains(chunk) || forced.contains(chunk);
    }

    /** Host: loads or unloads a chunk of this level. */
    public void setChunkLoaded(int chunkX, int chunkZ, boolean loaded) {
        if (loaded) unloaded.remove(new ChunkPos(chunkX, chunkZ)); else unloaded.add(new ChunkPos(chunkX, chunkZ));
    }

    /** The first position above the column's top block that counts for the heightmap (the bottom when none does). */
    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        for (int y = MAX_Y - 1; y >= MIN_Y; y--)
            if (type.isOpaque().test(getBlockState(new BlockPos(pos.getX(), y, pos.getZ())))) return new BlockPos(pos.getX(), y + 1, pos.getZ());
        return new BlockPos(pos.getX(), MIN_Y, pos.getZ());
    }

    /** Voxel ray march from the context's start to its end; the first block with collision is hit. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom(), d = context.getTo().subtract(from);
        double[] o = {from.x, from.y, from.z}, v = {d.x, d.y, d.z}, next = new double[3], step = new double[3];
        int[] p = new int[3], s = new int[3];
        Direction[] neg = {Direction.WEST, Direction.DOWN, Direction.NORTH}, pos = {Direction.EAST, Direction.UP, Direction.SOUTH};
        int axis = 0;
        for (int i = 0; i < 3; i++) {
            p[i] = (int) Math.floor(o[i]);
            s[i] = (int) Math.signum(v[i]);
            step[i] = s[i] == 0 ? Double.POSITIVE_INFINITY : 1 / Math.abs(v[i]);
            next[i] = s[i] == 0 ? Double.POSITIVE_INFINITY : (s[i] > 0 ? p[i] + 1 - o[i] : o[i] - p[i]) * step[i];
            if (Math.abs(v[i]) > Math.abs(v[axis])) axis = i;
        }
        for (double t = 0; t <= 1; ) {
            BlockPos at = new BlockPos(p[0], p[1], p[2]);
            if (getBlockState(at).blocksMotion())
                return new BlockHitResult(from.add(d.scale(t)), s[axis] > 0 ? neg[axis] : pos[axis], at, t == 0 && at.equals(BlockPos.containing(from)));
            axis = next[0] <= next[1] && next[0] <= next[2] ? 0 : next[1] <= next[2] ? 1 : 2;
            t = next[axis];
            p[axis] += s[axis];
            next[axis] += step[axis];
        }
        return BlockHitResult.miss(context.getTo(), s[axis] > 0 ? neg[axis] : pos[axis], BlockPos.containing(context.getTo()));
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return (List<T>) (List<?>) getEntities(null, box, type::isInstance);
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities.values())
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        return out;
    }

    public LevelEntityGetter<Entity> getEntities() {
        return new LevelEntityGetter<>() {
            @Override public Entity get(UUID id) {
                Entity e = entities.get(id);
                return e == null || e.isRemoved() ? null : e;
            }
            @Override public Iterable<Entity> getAll() { return entities.values().stream().filter(e -> !e.isRemoved()).toList(); }
        };
    }

    /** Adds the entity (keyed by UUID) and posts EntityJoinLevelEvent. */
    public boolean addFreshEntity(Entity entity) {
        NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this));
        entities.put(entity.getUUID(), entity);
        return true;
    }

    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    /** No blast is modelled: nothing is damaged or destroyed. */
    public void explode(@Nullable Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {}

    /** Ticks block entities through their block's ticker, then entities (client copies leave players to the client),
     *  in loaded chunks; drops removed entities; a server level then refreshes its client copy's entities. */
    @SuppressWarnings("unchecked")
    protected void tickWorld() {
        for (BlockEntity be : List.copyOf(blockEntities.values())) {
            BlockPos pos = be.getBlockPos();
            BlockState state = getBlockState(pos);
            if (be.isRemoved() || !isLoaded(pos) || !(state.getBlock() instanceof EntityBlock block)) continue;
            BlockEntityTicker<BlockEntity> ticker = block.getTicker(this, state, (BlockEntityType<BlockEntity>) be.getType());
            if (ticker != null) ticker.tick(this, pos, state, be);
        }
        for (Entity e : List.copyOf(entities.values()))
            if (!e.isRemoved() && isLoaded(e.blockPosition()) && !(isClientSide && e instanceof Player)) e.tick();
        entities.values().removeIf(Entity::isRemoved);
        if (copy != null) copy.mirrorEntities(this);
    }

    /** Mirrors the source's non-player entities: made from their type with the same UUID, moved with lerpTo,
     *  synched data copied; those gone from the source are discarded. */
    private void mirrorEntities(Level source) {
        gameTime = source.gameTime;
        for (Entity e : source.entities.values()) {
            if (e instanceof Player) continue;
            Entity c = entities.get(e.getUUID());
            if (c == null) {
                if ((c = e.getType().create(this)) == null) continue;
                c.setUUID(e.getUUID());
                c.setPos(e.getX(), e.getY(), e.getZ());
                c.setYRot(e.getYRot());
                c.setXRot(e.getXRot());
                addFreshEntity(c);
            }
            c.lerpTo(e.getX(), e.getY(), e.getZ(), e.getYRot(), e.getXRot(), 3);
            c.getEntityData().assignValues(e.getEntityData().packAll());
        }
        for (Entity c : entities.values())
            if (!(c instanceof Player) && !source.entities.containsKey(c.getUUID())) c.discard();
        entities.values().removeIf(Entity::isRemoved);
    }

    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT, TRIGGER }
}
