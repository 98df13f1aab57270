// Stand-in for DataFixerUpper's com.mojang.serialization.Codec: a plain two-way value <-> nbt Tag converter.
package com.mojang.serialization;

import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public interface Codec<A> {
    Codec<Integer> INT = of(IntTag::valueOf, t -> ((NumericTag) t).getAsInt());
    Codec<String> STRING = of(StringTag::valueOf, Tag::getAsString);
    Codec<Boolean> BOOL = of(ByteTag::valueOf, t -> ((NumericTag) t).getAsByte() != 0);

    /**
     * This works only with NBT tags, and a bad tag can throw, unlike DataFixerUpper codecs, which
     * take DynamicOps and return DataResult.
     */
    Tag encode(A value);
    A decode(Tag tag);

    default Codec<List<A>> listOf() {
        return of(values -> {
            ListTag list = new ListTag();
            for (A v : values) list.add(encode(v));
            return list;
        }, tag -> {
            List<A> values = new ArrayList<>();
            for (Tag t : (ListTag) tag) values.add(decode(t));
            return List.copyOf(values);
        });
    }

    static <A> Codec<A> of(Function<A, ? extends Tag> encoder, Function<Tag, A> decoder) {
        return new Codec<>() {
            @Override public Tag encode(A value) { return encoder.apply(value); }
            @Override public A decode(Tag tag) { return decoder.apply(tag); }
        };
    }
}
