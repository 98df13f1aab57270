// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.IntTag.
package net.minecraft.nbt;

public final class IntTag extends NumericTag {
    private IntTag(int v) { super(TAG_INT, v); }
    /**
     * Minecraft caches IntTags from -128 to 1024; this always makes a new one.
     */
    public static IntTag valueOf(int v) { return new IntTag(v); }
}
