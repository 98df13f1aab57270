// Stand-in for Sable's dev.ryanhcode.sable.Sable: HELPER answers from the sub-levels the host added.
package dev.ryanhcode.sable;

import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.sublevel.SubLevel;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;

public final class Sable {
    public static final Helper HELPER = new Helper();

    private Sable() {}

    public static final class Helper {
        private final List<SubLevel> subLevels = new ArrayList<>();

        /** Host: adds a sub-level. */
        public SubLevel add(SubLevel subLevel) {
            subLevels.add(subLevel);
            return subLevel;
        }

        /** The sub-level whose plot box holds pos; a client level sees the integrated server's sub-levels. */
        @Nullable
        public SubLevel getContaining(Level level, BlockPos pos) {
            for (SubLevel s : subLevels) {
                if ((s.level == level || level.isClientSide) && inPlot(s, pos)) return s;
            }
            return null;
        }

        @Nullable
        public SubLevel getContainingClient(BlockPos pos) {
            for (SubLevel s : subLevels) if (inPlot(s, pos)) return s;
            return null;
        }

        /** Sub-levels whose world-space bounds (the posed plot box) meet the box. */
        public Iterable<SubLevel> getAllIntersecting(Level level, BoundingBox3d box) {
            List<SubLevel> out = new ArrayList<>();
            for (SubLevel s : subLevels) {
                if (s.level != level && !level.isClientSide) continue;
                double[] lo = {Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE};
                double[] hi = {-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
                for (int c = 0; c < 8; c++) {
                    Vector3d w = s.logicalPose().transformPosition(new Vector3d(
                            (c & 1) == 0 ? s.min.getX() : s.max.getX() + 1,
                            (c & 2) == 0 ? s.min.getY() : s.max.getY() + 1,
                            (c & 4) == 0 ? s.min.getZ() : s.max.getZ() + 1));
                    double[] p = {w.x, w.y, w.z};
                    for (int i = 0; i < 3; i++) { lo[i] = Math.min(lo[i], p[i]); hi[i] = Math.max(hi[i], p[i]); }
                }
                if (lo[0] < box.maxX && hi[0] > box.minX && lo[1] < box.maxY && hi[1] > box.minY
                        && lo[2] < box.maxZ && hi[2] > box.minZ) out.add(s);
            }
            return out;
        }

        /** Velocity (blocks per tick) of the sub-level holding the plot position, else zero. */
        public Vec3 getVelocity(Level level, Vec3 pos) {
            SubLevel s = getContaining(level, BlockPos.containing(pos));
            return s == null ? Vec3.ZERO : s.velocity;
        }

        private static boolean inPlot(SubLevel s, BlockPos p) {
            return p.getX() >= s.min.getX() && p.getX() <= s.max.getX() && p.getY() >= s.min.getY()
                    && p.getY() <= s.max.getY() && p.getZ() >= s.min.getZ() && p.getZ() <= s.max.getZ();
        }
    }
}
