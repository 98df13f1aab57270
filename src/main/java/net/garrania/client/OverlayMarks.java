package net.garrania.client;

import java.util.List;

import net.garrania.GarraNia;
import net.garrania.item.ArtilleryIndicatorItem;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * World marks drawn on the scope: the marked target and friendly artillery sites.
 */
public final class OverlayMarks {
    /**
     * The marked-target icon.
     */
    private static final ResourceLocation TARGET =
            GarraNia.id("textures/overlay/spyglass/indicator.png");
    // Friendly artillery mark: the bound computer and every mirrored coordinator.
    private static final ResourceLocation IFF_ARTILLERY =
            GarraNia.id("textures/overlay/drone/drone_iff_artillery.png");

    // Side of a mark icon in GUI pixels.
    private static final int SIZE = 12;

    /**
     * Static helpers only.
     */
    private OverlayMarks() {
    }

    /** A marked world point. */
    public static void target(GuiGraphics g, Vec3 world, int w, int h, double fov) {
        mark(g, TARGET, world, w, h, fov);
    }

    /** Every friendly site: the bound computer plus each coordinator, read from the indicator's
     *  mirrored coordinator list. Nothing is drawn when there is no mirror. */
    public static void friendlies(GuiGraphics g, ItemStack indicator,
            int w, int h, double fov) {
        // Null means no mirror: nothing is drawn, not even the bound computer.
        List<BlockPos> coordinators = ArtilleryIndicatorItem.mirroredCoordinators(indicator);
        if (coordinators == null) {
            return;
        }
        BlockPos computer = ArtilleryIndicatorItem.boundComputer(indicator);
        if (computer != null) {
            mark(g, IFF_ARTILLERY, Vec3.atCenterOf(computer), w, h, fov);
        }
        // An empty list still draws the bound computer.
        for (BlockPos pos : coordinators) {
            mark(g, IFF_ARTILLERY, Vec3.atCenterOf(pos), w, h, fov);
        }
    }

    /** One world mark, centered on its screen point and clamped to the screen; skipped when out of view. */
    private static void mark(GuiGraphics g, ResourceLocation tex, Vec3 world, int w, int h, double fov) {
        // The visibility test uses the zoomed FOV, so marks outside the magnified view are
        // skipped.
        if (!WorldToScreen.canSee(world, fov)) {
            return;
        }
        Vec3 s = WorldToScreen.toScreen(world);
        // A point with no screen projection is skipped.
        if (s == null) {
            return;
        }
        // SIZE / 2 = 6 centres the icon. The clamp pins marks near an edge inside the screen
        // instead of cutting them.
        int x = Mth.clamp((int) Math.round(s.x) - SIZE / 2, 0, w - SIZE);
        int y = Mth.clamp((int) Math.round(s.y) - SIZE / 2, 0, h - SIZE);
        // The whole texture is drawn into the 12x12 square, whatever the PNG's pixel size.
        g.blit(tex, x, y, SIZE, SIZE, 0, 0, SIZE, SIZE, SIZE, SIZE);
    }
}
