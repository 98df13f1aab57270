// Stand-in for Create 6's com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation: lines shown through goggles.
package com.simibubi.create.api.equipment.goggles;

import java.util.List;
import net.minecraft.network.chat.Component;

public interface IHaveGoggleInformation {
    /** Adds lines to the goggle overlay; true when any were added. */
    default boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) { return false; }
}
