// Stand-in for NeoForge 21.1's net.neoforged.neoforge.common.ItemAbilities.
package net.neoforged.neoforge.common;

public class ItemAbilities {
    public static final ItemAbility SPYGLASS_SCOPE = ItemAbility.get("spyglass_scope");
}
