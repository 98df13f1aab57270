/*
 * Each client tick, walks the positions in RangeDisplayState.visible() and, for each loaded block
 * entity that is a RangeDisplayToggle with its range shown, refreshes two Outliner boxes around
 * it. The first is a thin green checkered box covering the scan radius, and the second a thick red
 * box one block further out. Positions whose block entity no longer shows its range lose both
 * boxes and are dropped from the shared set through the iterator. Leaving a level or switching to
 * another one clears that set, so positions from the old world are not drawn.
 */
package net.garrania.client;

import com.simibubi.create.AllSpecialTextures;

import java.util.Iterator;

import net.garrania.block.entity.FireControlComputerBlockEntity;
import net.garrania.block.entity.FireControlCoordinatorBlockEntity;
import net.garrania.block.entity.RangeDisplayToggle;
import net.garrania.util.RangeDisplayState;
import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * 用 Outliner 描边框出火控台的扫描范围。
 */
@EventBusSubscriber(modid = "create_ballistics", value = Dist.CLIENT)
public final class RangeOutlineRenderer {
    private static final float LINE_WIDTH = 1 / 16f;

    private static final int EDGE_MARGIN = 1;

    private static final float EDGE_LINE_WIDTH = 1 / 4f;

    private static final int COLOR_VALID = 0x55FF55;
    private static final int COLOR_EDGE = 0xFF5555;

    /**
     * Compared by identity each tick to detect that the client has moved to a different level.
     */
    private static ClientLevel lastLevel;

    private RangeOutlineRenderer() {
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null) {
            RangeDisplayState.clear();
            lastLevel = null;
            return;
        }
        if (level != lastLevel) {
            RangeDisplayState.clear();
            lastLevel = level;
        }

        Outliner outliner = Outliner.getInstance();
        Iterator<BlockPos> it = RangeDisplayState.visible().iterator();
        while (it.hasNext()) {
            BlockPos pos = it.next();

            // Unloaded positions are skipped but stay in the set, so their outline comes back once
            // the chunk loads.
            if (!level.isLoaded(pos)) {
                continue;
            }
            BlockEntity be = level.getBlockEntity(pos);
            if (be instanceof RangeDisplayToggle t && t.isRangeVisible()) {
                int radius = scanRadius(be);
                // A toggle that is neither a coordinator nor a computer gets radius 0 and is
                // skipped, but it is not removed from the set.
                if (radius <= 0) {
                    continue;
                }
                // AABB(pos) is the single block and inflate grows every side, so a radius R gives
                // a cube 2R+1 blocks wide centred on the block; for example, R = 3 gives 7.
                outliner.showAABB(slot(pos, false), new AABB(pos).inflate(radius))
                        .withFaceTextures(AllSpecialTextures.CHECKERED, AllSpecialTextures.HIGHLIGHT_CHECKERED)
                        .lineWidth(LINE_WIDTH)
                        .colored(COLOR_VALID);
                // Uses radius + EDGE_MARGIN, so with R = 3 this box is 9 blocks wide and sits one
                // block outside the green one.
                outliner.showAABB(slot(pos, true), new AABB(pos).inflate(radius + EDGE_MARGIN))
                        .lineWidth(EDGE_LINE_WIDTH)
                        .colored(COLOR_EDGE);
            } else {
                // Both keys are rebuilt with slot() so they match the ones used when showing the
                // boxes, and they are removed before the position leaves the set.
                outliner.remove(slot(pos, false));
                outliner.remove(slot(pos, true));
                it.remove();
            }
        }
    }

    /**
     * Gives each position two distinct keys that stay the same from tick to tick, so showAABB
     * refreshes the existing outline instead of adding a new one.
     */
    private static Object slot(BlockPos pos, boolean edge) {
        return "create_ballistics_range@" + pos.asLong() + (edge ? ":edge" : ":valid");
    }

    private static int scanRadius(BlockEntity be) {
        if (be instanceof FireControlCoordinatorBlockEntity) {
            return FireControlCoordinatorBlockEntity.SCAN_RADIUS;
        }
        if (be instanceof FireControlComputerBlockEntity) {
            return FireControlComputerBlockEntity.SCAN_RADIUS;
        }
        return 0;
    }
}
