// Stand-in for Minecraft 1.21.1's net.minecraft.network.syncher.SynchedEntityData: an entity's synched values.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> LAST_ID = new HashMap<>();
    private final SyncedDataHolder entity;
    private final EntityDataAccessor<?>[] accessors;
    private final Object[] values;

    private SynchedEntityData(SyncedDataHolder entity, EntityDataAccessor<?>[] accessors, Object[] values) {
        this.entity = entity;
        this.accessors = accessors;
        this.values = values;
    }

    /** Ids continue from the nearest superclass that defined any, so subclasses never clash with parents. */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<? extends SyncedDataHolder> clazz, EntityDataSerializer<T> serializer) {
        // No upper bound on ids here, while Minecraft throws once an id would pass 254.
        int id = 0;
        for (Class<?> c = clazz; c != null; c = c.getSuperclass())
            if (LAST_ID.containsKey(c)) { id = LAST_ID.get(c) + 1; break; }
        LAST_ID.put(clazz, id);
        return new EntityDataAccessor<>(id, serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) { return (T) values[accessor.id()]; }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        if (!Objects.equals(values[accessor.id()], value)) {
            values[accessor.id()] = value;
            entity.onSyncedDataUpdated(accessor);
        }
    }

    /** Host (client mirror): every slot's current value. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public List<DataValue<?>> packAll() {
        List<DataValue<?>> out = new ArrayList<>();
        for (int i = 0; i < values.length; i++)
            if (accessors[i] != null) out.add(new DataValue(i, accessors[i].serializer(), values[i]));
        return out;
    }

    /** Host (client mirror): takes the values packed from the server copy, notifying the entity of changes. */
    @SuppressWarnings("unchecked")
    public void assignValues(List<DataValue<?>> list) {
        for (DataValue<?> v : list) {
            // Unknown ids are skipped and the serializer is never compared, where Minecraft fails
            // on both; set also notifies only for changed values, while Minecraft notifies the
            // entity for every received value.
            if (v.id() >= values.length || accessors[v.id()] == null) continue;
            set((EntityDataAccessor<Object>) accessors[v.id()], v.value());
        }
        entity.onSyncedDataUpdated(list);
    }

    public record DataValue<T>(int id, EntityDataSerializer<T> serializer, T value) {}

    public static class Builder {
        private final SyncedDataHolder entity;
        private final Map<Integer, EntityDataAccessor<?>> accessors = new HashMap<>();
        private final Map<Integer, Object> values = new HashMap<>();

        public Builder(SyncedDataHolder entity) { this.entity = entity; }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (accessors.put(accessor.id(), accessor) != null) throw new IllegalArgumentException("Duplicate id " + accessor.id());
            values.put(accessor.id(), value);
            return this;
        }

        public SynchedEntityData build() {
            // Unused ids below the highest stay as null slots, whereas Minecraft's build throws
            // for any id that was left undefined.
            int size = accessors.keySet().stream().mapToInt(i -> i + 1).max().orElse(0);
            EntityDataAccessor<?>[] a = new EntityDataAccessor<?>[size];
            Object[] v = new Object[size];
            accessors.forEach((id, acc) -> { a[id] = acc; v[id] = values.get(id); });
            return new SynchedEntityData(entity, a, v);
        }
    }
}
