// Stand-in for NeoForge 21.1's net.neoforged.fml.ModList: answers from the mod ids the host declares loaded.
package net.neoforged.fml;

import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private Set<String> loaded = Set.of();

    public static ModList get() { return INSTANCE; }

    /** Host: declares the loaded mod ids (replaces the previous set). */
    public static void setLoaded(String... modIds) { INSTANCE.loaded = Set.of(modIds); }

    public boolean isLoaded(String modId) { return loaded.contains(modId); }
}
