// Stand-in for Sable's dev.ryanhcode.sable.companion.math.Pose3d: the pose a host gives a sub-level.
package dev.ryanhcode.sable.companion.math;

import org.joml.Quaterniond;
import org.joml.Vector3d;

public record Pose3d(Vector3d position, Quaterniond orientation, Vector3d rotationPoint, Vector3d scale) implements Pose3dc {}
