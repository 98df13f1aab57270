// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.Tag: a node of named binary data.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte TAG_BYTE = 1, TAG_INT = 3, TAG_LONG = 4, TAG_FLOAT = 5, TAG_DOUBLE = 6, TAG_STRING = 8,
            TAG_LIST = 9, TAG_COMPOUND = 10, TAG_INT_ARRAY = 11, TAG_ANY_NUMERIC = 99;

    byte getId();
    Tag copy();
    String getAsString();
    /** Writes the payload (not the id) in Minecraft's binary nbt layout. */
    void write(DataOutput out) throws IOException;
}
