package net.garrania.client;

import net.garrania.cbc.ActiveBallistics;
import net.garrania.cbc.SableCompat;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** Client-side "what cross-hair is looking at" ray-cast: first through living entities, then blocks. */
public final class CrosshairPick {

    public static final double RAY_LENGTH = 512.0;

    private CrosshairPick() {}

    /** First living, non-projectile entity hit along the ray, or {@code null}. Never self. */
    @Nullable
    public static Entity lookingEntity(Entity shooter, Vec3 eye, Vec3 look) {
        Vec3 to = eye.add(look.scale(RAY_LENGTH));
        AABB scan = new AABB(eye, to).inflate(1.0);
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(shooter, eye, to, scan,
                e -> !e.isSpectator() && e.isAlive() && !(e instanceof Projectile) && e != shooter,
                RAY_LENGTH * RAY_LENGTH);
        return hit != null ? hit.getEntity() : null;
    }

    /**
     * World point of the cross-hair target: first entity (its position), else the centre of
     * the first block hit, else {@code null}. Sneaking skips entities.
     *
     * <p>With Sable loaded the eye and look are first transformed to world space
     * ({@link SableCompat#eyeAndLookToWorld}) before the ray is cast.
     */
    @Nullable
    public static Vec3 targetPoint(Player player, Entity shooter, Vec3 eye, Vec3 look) {
        return targetPoint(player.level(), player, shooter, eye, look);
    }

    /** {@link #targetPoint(Player, Entity, Vec3, Vec3)} cast in the given {@code level}. */
    @Nullable
    public static Vec3 targetPoint(Level level, Player player, Entity shooter, Vec3 eye, Vec3 look) {
        Vec3 rayEye = eye;
        Vec3 rayLook = look;
        if (ActiveBallistics.sableLoaded()) {
            Vec3[] world = SableCompat.eyeAndLookToWorld(level, eye, look);
            if (world != null) {
                rayEye = world[0];
                rayLook = world[1];
            }
        }
        Entity looked = player.isShiftKeyDown() ? null : lookingEntity(shooter, rayEye, rayLook);
        if (looked != null) {
            Vec3 pos = looked.position();
            return ActiveBallistics.sableLoaded() ? SableCompat.toWorld(level, pos) : pos;
        }
        BlockHitResult blockHit = level.clip(new ClipContext(rayEye,
                rayEye.add(rayLook.scale(RAY_LENGTH)),
                ClipContext.Block.OUTLINE,
                ClipContext.Fluid.NONE, shooter));
        if (blockHit.getType() != HitResult.Type.BLOCK) return null;
        return Vec3.atCenterOf(blockHit.getBlockPos());
    }
}
