// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.ByteTag.
package net.minecraft.nbt;

public final class ByteTag extends NumericTag {
    private ByteTag(byte v) { super(TAG_BYTE, v); }
    /**
     * Makes a new tag on each call, where Minecraft returns cached instances.
     */
    public static ByteTag valueOf(byte v) { return new ByteTag(v); }
    public static ByteTag valueOf(boolean v) { return new ByteTag((byte) (v ? 1 : 0)); }
}
