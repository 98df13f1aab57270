/*
 * Connects this code to the optional Sable physics sub-levels. Each query first checks that the
 * mod is loaded. It then finds the sub-level that contains or intersects a position and uses that
 * sub-level's logical pose to map positions, directions, aim angles, velocity and orientation
 * between plot-local space and world space. Every Sable call is wrapped so that a thrown error
 * returns a fallback value (the input unchanged, a zero vector, a boolean or null). The only
 * shared state is the cached mod-presence flag.
 */
package net.garrania.cbc;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaterniond;
import org.joml.Vector3d;

public final class SableCompat {
    public static final String MOD_ID = "sable";

    /**
     * Guards a one-time lookup, so after the first call the cached loaded value is returned
     * without asking ModList again.
     */
    private static boolean checked = false;
    private static boolean loaded = false;

    private SableCompat() {}

    public static boolean available() {
        if (!checked) {
            checked = true;
            try {
                loaded = ModList.get().isLoaded(MOD_ID);
            } catch (Throwable t) {
                loaded = false;
            }
        }
        return loaded;
    }

    @Nullable
    private static SubLevel subLevelAt(Level level, Vec3 pos) {
        if (!available() || level == null || pos == null) return null;
        try {
            // The position is floored to its containing block, so every point inside one block
            // resolves to the same sub-level.
            BlockPos blockPos = BlockPos.containing(pos);
            // On the client the lookup takes only the block position, and the cast through Object
            // turns its result into a SubLevel.
            return level.isClientSide ? (SubLevel) (Object) Sable.HELPER.getContainingClient(blockPos)
                    : Sable.HELPER.getContaining(level, blockPos);
        } catch (Throwable ignored) {
            return null;
        }
    }

    public static boolean isOnPhysicsStructure(@Nullable Level level, @Nullable BlockPos pos) {
        return level != null && pos != null && subLevelAt(level, Vec3.atCenterOf(pos)) != null;
    }

    public static Vec3 structureDisplacementAt(@Nullable Level level, @Nullable Vec3 worldPos) {
        // Uses the intersecting-box search rather than the containing lookup the other methods
        // use.
        SubLevel sub = intersectingSubLevel(level, worldPos);
        if (sub == null) return Vec3.ZERO;

        try {
            // The world point is taken into local space with the current pose, then mapped out
            // again with both the current and the previous pose. The difference is how far that
            // attached point moved; for example, a pure shift of (0,0,1) yields (0,0,1).
            Vector3d local = sub.logicalPose().transformPositionInverse(
                    new Vector3d(worldPos.x, worldPos.y, worldPos.z)
            );

            Vector3d now = sub.logicalPose().transformPosition(new Vector3d(local));
            Vector3d before = sub.lastPose().transformPosition(local);

            return new Vec3(
                    now.x - before.x,
                    now.y - before.y,
                    now.z - before.z
            );
        } catch (Throwable ignored) {
            return Vec3.ZERO;
        }
    }

    @Nullable
    private static SubLevel intersectingSubLevel(@Nullable Level level, @Nullable Vec3 worldPos) {
        if (!available() || level == null || worldPos == null) return null;

        try {
            BlockPos pos = BlockPos.containing(worldPos);
            // The box covers the single block holding the position, and the first SubLevel among
            // the results wins.
            for (Object value : Sable.HELPER.getAllIntersecting(
                    level,
                    new BoundingBox3d(pos)
            )) {
                if (value instanceof SubLevel sub) return sub;
            }
        } catch (Throwable ignored) {
        }

        return null;
    }

    public static boolean scaleIsUsable(@Nullable Level level, @Nullable Vec3 pos) {
        SubLevel subLevel = subLevelAt(level, pos);
        // A position outside any structure counts as unscaled.
        if (subLevel == null) return true;
        try {
            Vector3d scale = subLevel.logicalPose().scale();
            // Each axis must lie within 0.001 of 1: a scale of 1.0005 passes and 1.002 fails.
            return Math.abs(scale.x() - 1.0) < 1.0e-3
                    && Math.abs(scale.y() - 1.0) < 1.0e-3
                    && Math.abs(scale.z() - 1.0) < 1.0e-3;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static Vec3 toWorld(@Nullable Level level, Vec3 plotPos) {
        SubLevel subLevel = subLevelAt(level, plotPos);
        // A position outside any structure is already in world space and is returned as is.
        if (subLevel == null) return plotPos;
        try {
            return subLevel.logicalPose().transformPosition(plotPos);
        } catch (Throwable ignored) {
            return plotPos;
        }
    }

    @Nullable
    public static float[] worldAimToLocal(
            @Nullable Level level, @Nullable Vec3 plotPos,
            double worldYawDeg, double worldPitchDeg
    ) {
        SubLevel subLevel = subLevelAt(level, plotPos);
        if (subLevel == null) return null;
        try {
            double yaw = Math.toRadians(worldYawDeg);
            double pitch = Math.toRadians(worldPitchDeg);
            double horizontal = Math.cos(pitch);
            // Builds a unit direction from the angles: yaw 0 and pitch 0 give (0,0,1), and yaw 90
            // gives (-1,0,0).
            Vector3d world = new Vector3d(-Math.sin(yaw) * horizontal, Math.sin(pitch), Math.cos(yaw) * horizontal);
            // The inverse normal transform only rotates the direction into the structure's frame,
            // with no translation.
            Vector3d local = subLevel.logicalPose().transformNormalInverse(world, new Vector3d());
            double localHorizontal = Math.sqrt(local.x() * local.x() + local.z() * local.z());
            // Inverts the same convention: local (-1,0,0) gives yaw 90 and pitch 0.
            return new float[] { (float) Math.toDegrees(Math.atan2(-local.x(), local.z())),
                    (float) Math.toDegrees(Math.atan2(local.y(), localHorizontal)) };
        } catch (Throwable ignored) {
            return null;
        }
    }

    public static Vec3 velocityAt(@Nullable Level level, Vec3 plotPos) {
        SubLevel subLevel = subLevelAt(level, plotPos);
        if (subLevel == null) return Vec3.ZERO;
        try {
            // Sable's velocity is queried only when a sub-level contains the position; otherwise
            // the result is zero.
            return Sable.HELPER.getVelocity(level, plotPos);
        } catch (Throwable ignored) {
            return Vec3.ZERO;
        }
    }

    public static BlockPos displayPos(@Nullable Level level, BlockPos levelPos) {
        // A null input gives null; otherwise the block centre is mapped to world space and floored
        // back to a block.
        return levelPos == null ? null : BlockPos.containing(toWorld(level, Vec3.atCenterOf(levelPos)));
    }

    @Nullable
    public static Vec3[] eyeAndLookToWorld(
            @Nullable Level level, Vec3 eye, Vec3 look
    ) {
        SubLevel subLevel = subLevelAt(level, eye);
        if (subLevel == null) return null;
        try {
            Pose3dc pose = subLevel.logicalPose();
            // The eye is transformed as a point with translation, while the look vector is
            // transformed as a normal so it stays a direction.
            Vec3 worldEye = pose.transformPosition(eye);
            Vector3d dir = pose.transformNormal(
                    new Vector3d(look.x, look.y, look.z), new Vector3d()
            );
            return new Vec3[] { worldEye, new Vec3(dir.x, dir.y, dir.z) };
        } catch (Throwable ignored) {
            return null;
        }
    }

    @Nullable
    public static double[] orientationAt(@Nullable Level level, @Nullable Vec3 plotPos) {
        SubLevel subLevel = subLevelAt(level, plotPos);
        if (subLevel == null) return null;

        try {
            Quaterniond orientation = subLevel.logicalPose().orientation();
            // The quaternion is packed in x, y, z, w order.
            return new double[] { orientation.x(), orientation.y(),
                    orientation.z(), orientation.w() };
        } catch (Throwable ignored) {
            return null;
        }
    }
}
