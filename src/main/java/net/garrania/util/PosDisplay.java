package net.garrania.util;

import net.garrania.cbc.ActiveBallistics;
import net.garrania.cbc.SableCompat;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Returns player/UI-facing coordinates, converted through Sable when it is loaded.
 */
public final class PosDisplay {

    private PosDisplay() {}

    /** Converts a level position to the coordinates shown to the player. */
    @Nullable
    public static BlockPos of(@Nullable Level level, @Nullable BlockPos levelPos) {
        if (levelPos == null) return null;
        if (!ActiveBallistics.sableLoaded()) return levelPos;
        return SableCompat.displayPos(level, levelPos);
    }

    /** Converts a precise level position to world space for display. */
    public static Vec3 of(@Nullable Level level, Vec3 levelPos) {
        if (levelPos == null) return null;
        if (!ActiveBallistics.sableLoaded()) return levelPos;
        return SableCompat.toWorld(level, levelPos);
    }
}
