/*
 * Adds scroll-wheel zoom while piloting. Scrolling moves a target zoom between 1 and 6. Each FOV
 * computation eases a smoothed zoom toward that target and divides the configured FOV by it; when
 * piloting stops, the target resets to 1.
 */
package net.garrania.client;

import net.garrania.item.MonitorItem;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

@EventBusSubscriber(value = Dist.CLIENT, modid = "create_ballistics")
public final class DroneViewEvents {
    private static final double MIN_ZOOM = 1.0;
    private static final double MAX_ZOOM = 6.0;
    private static final double SCROLL_STEP = 0.4;

    private static double zoom = MIN_ZOOM;
    private static double zoomLerp = MIN_ZOOM;

    private DroneViewEvents() {}

    public static double zoomLerp() {
        return zoomLerp;
    }

    @SubscribeEvent
    public static void onComputeFov(ViewportEvent.ComputeFov event) {
        if (!piloting()) {
            zoom = MIN_ZOOM;
            // Each call moves 10% of the partial tick toward the target: from 1 toward 3 at
            // partial tick 0.5 gives 1.1. When not piloting, FOV is left unchanged while zoomLerp
            // decays.
            zoomLerp = Mth.lerp(Math.min(0.1f * (float) event.getPartialTick(), 1.0f), zoomLerp, MIN_ZOOM);
            return;
        }
        zoomLerp = Mth.lerp(Math.min(0.1f * (float) event.getPartialTick(), 1.0f), zoomLerp, zoom);
        // Near 1 the event is left alone; otherwise a 70° setting at zoomLerp 2 becomes 35°.
        if (zoomLerp <= MIN_ZOOM + 0.0001) {
            return;
        }
        event.setFOV(Minecraft.getInstance().options.fov().get() / zoomLerp);
    }

    @SubscribeEvent
    public static void onMouseScroll(InputEvent.MouseScrollingEvent event) {
        if (!piloting()) {
            return;
        }
        // Each notch adds 0.4, so reaching the cap of 6 from 1 takes about 13 notches. Cancelling
        // stops the game from also handling the scroll.
        zoom = Mth.clamp(zoom + SCROLL_STEP * event.getScrollDeltaY(), MIN_ZOOM, MAX_ZOOM);
        event.setCanceled(true);
    }

    private static boolean piloting() {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.player != null && MonitorItem.isPiloting(minecraft.player.getMainHandItem());
    }
}
