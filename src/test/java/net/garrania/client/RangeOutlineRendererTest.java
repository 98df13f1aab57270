package net.garrania.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.createmod.catnip.outliner.Outliner;
import net.garrania.Battery;
import net.garrania.example.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class RangeOutlineRendererTest {
    /** A left-click, as the game calls it on both sides. */
    private static void leftClick(Host h, BlockPos pos) {
        h.client.getBlockState(pos).attack(h.client, pos, h.localPlayer);
        h.level.getBlockState(pos).attack(h.level, pos, h.player);
    }

    /** The widths of the outline boxes centred on pos. */
    private static Set<Double> widths(BlockPos pos) {
        return Outliner.getInstance().getOutlines().values().stream()
                .filter(o -> o.box.getCenter().equals(Vec3.atCenterOf(pos)))
                .map(o -> o.box.maxX - o.box.minX).collect(Collectors.toSet());
    }

    @Test
    void leftClickTogglesTheScanRangeOutline() {
        Battery b = new Battery().network();
        for (BlockPos p : List.of(Battery.COMPUTER, Battery.COORDINATOR)) leftClick(b.host, p);
        b.host.tick();
        assertTrue(b.computer.isRangeVisible() && b.coordinator.isRangeVisible());
        // The range (64 / 32 each way around the block) and its edge one block further out.
        assertEquals(Set.of(129.0, 131.0), widths(Battery.COMPUTER));
        // The coordinator's range is 2 × 32 + 1 = 65, and its edge is 67.
        assertEquals(Set.of(65.0, 67.0), widths(Battery.COORDINATOR));

        leftClick(b.host, Battery.COMPUTER);
        b.host.tick(12); // Catnip drops an outline within a few ticks once it is no longer shown
        assertFalse(b.computer.isRangeVisible());
        assertTrue(widths(Battery.COMPUTER).isEmpty());
        // Toggling the computer leaves the coordinator's two boxes in place.
        assertEquals(2, widths(Battery.COORDINATOR).size());
    }
}
