// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.LongTag.
package net.minecraft.nbt;

public final class LongTag extends NumericTag {
    private LongTag(long v) { super(TAG_LONG, v); }
    /**
     * Minecraft caches LongTags from -128 to 1024; this always makes a new one.
     */
    public static LongTag valueOf(long v) { return new LongTag(v); }
}
