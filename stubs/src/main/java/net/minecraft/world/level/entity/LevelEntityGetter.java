// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.entity.LevelEntityGetter: a level's entities by UUID.
package net.minecraft.world.level.entity;

import java.util.UUID;
import org.jetbrains.annotations.Nullable;

public interface LevelEntityGetter<T> {
    @Nullable T get(UUID id);
    Iterable<T> getAll();
}
