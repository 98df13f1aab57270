/*
 * Tracks a static set of block positions whose range display is switched on.
 */
package net.garrania.util;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;

/**
 * Set of positions whose range display is switched on.
 */
public final class RangeDisplayState {
    private static final Set<BlockPos> VISIBLE = new HashSet<>();

    private RangeDisplayState() {}

    public static void set(BlockPos pos, boolean visible) {
        // Stores an immutable copy, so a mutable position the caller changes later can't break the
        // set's hashing.
        BlockPos key = pos.immutable();
        if (visible) VISIBLE.add(key);
        else VISIBLE.remove(key);
    }

    /**
     * Returns the live set, not a copy, so later set or clear calls show through.
     */
    public static Set<BlockPos> visible() { return VISIBLE; }

    public static void clear() { VISIBLE.clear(); }
}
