// Stand-in for Sable's dev.ryanhcode.sable.sublevel.SubLevel: a moving structure whose blocks sit in a plot box of the level.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3d;

public class SubLevel {
    public final Level level;
    /** Plot box corners (inclusive block positions). */
    public final BlockPos min, max;
    /** Velocity in blocks per tick. */
    public final Vec3 velocity;
    private Pose3d pose, lastPose;

    /** Host: a sub-level over the plot box from..to, at the given pose, moving with the given velocity. */
    public SubLevel(Level level, BlockPos from, BlockPos to, Pose3d pose, Vec3 velocity) {
        this.level = level;
        this.min = new BlockPos(Math.min(from.getX(), to.getX()), Math.min(from.getY(), to.getY()), Math.min(from.getZ(), to.getZ()));
        this.max = new BlockPos(Math.max(from.getX(), to.getX()), Math.max(from.getY(), to.getY()), Math.max(from.getZ(), to.getZ()));
        this.pose = this.lastPose = pose;
        this.velocity = velocity;
    }

    public Pose3dc logicalPose() {
        return pose;
    }

    public Pose3dc lastPose() {
        return lastPose;
    }

    /** Host, once per game tick: the last pose becomes the old one and the structure moves by its velocity. */
    public void tick() {
        lastPose = pose;
        pose = new Pose3d(new Vector3d(pose.position()).add(velocity.x, velocity.y, velocity.z),
                pose.orientation(), pose.rotationPoint(), pose.scale());
    }
}
