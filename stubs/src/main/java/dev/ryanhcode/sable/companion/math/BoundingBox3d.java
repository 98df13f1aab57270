// Stand-in for Sable's dev.ryanhcode.sable.companion.math.BoundingBox3d: an axis-aligned box in world space.
package dev.ryanhcode.sable.companion.math;

import net.minecraft.core.BlockPos;

public class BoundingBox3d {
    public final double minX, minY, minZ, maxX, maxY, maxZ;

    public BoundingBox3d(BlockPos pos) {
        minX = pos.getX(); minY = pos.getY(); minZ = pos.getZ();
        maxX = minX + 1; maxY = minY + 1; maxZ = minZ + 1;
    }
}
