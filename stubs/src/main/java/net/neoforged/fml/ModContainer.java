// Stand-in for NeoForge 21.1's net.neoforged.fml.ModContainer: the host builds one for a mod id.
package net.neoforged.fml;

public class ModContainer {
    private final String modId;

    public ModContainer(String modId) { this.modId = modId; }
}
