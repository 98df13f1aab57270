// Stand-in for Minecraft 1.21.1's net.minecraft.network.syncher.SyncedDataHolder (Entity implements it).
package net.minecraft.network.syncher;

import java.util.List;

public interface SyncedDataHolder {
    /**
     * Both do nothing by default here; in Minecraft they are abstract.
     */
    default void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {}
    default void onSyncedDataUpdated(List<SynchedEntityData.DataValue<?>> values) {}
}
