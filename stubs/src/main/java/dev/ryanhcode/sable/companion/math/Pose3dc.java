// Stand-in for Sable's dev.ryanhcode.sable.companion.math.Pose3dc: a read-only pose mapping plot (sub-level) space to world space.
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.Vec3;
import org.joml.Quaterniond;
import org.joml.Vector3d;

/** world = position + orientation * ((plot - rotationPoint) * scale). Vector3d arguments are transformed in place. */
public interface Pose3dc {
    Vector3d position();

    Quaterniond orientation();

    Vector3d rotationPoint();

    Vector3d scale();

    default Vector3d transformPosition(Vector3d v) {
        return orientation().transform(v.sub(rotationPoint()).mul(scale())).add(position());
    }

    default Vec3 transformPosition(Vec3 v) {
        Vector3d w = transformPosition(new Vector3d(v.x, v.y, v.z));
        return new Vec3(w.x, w.y, w.z);
    }

    default Vector3d transformPositionInverse(Vector3d v) {
        return orientation().transformInverse(v.sub(position())).div(scale()).add(rotationPoint());
    }

    default Vector3d transformNormal(Vector3d normal, Vector3d dest) {
        return orientation().transform(normal, dest);
    }

    default Vector3d transformNormalInverse(Vector3d normal, Vector3d dest) {
        return orientation().transformInverse(normal, dest);
    }
}
