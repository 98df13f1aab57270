package net.garrania.client;

import net.garrania.client.screen.ArtilleryIndicatorScreen;
import net.garrania.entity.DroneEntity;
import net.garrania.item.ArtilleryIndicatorItem;
import net.garrania.item.MonitorItem;
import net.garrania.net.ComputerActionC2SPacket;
import net.garrania.registry.ModItems;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * The indicator's spyglass zoom and charged shot. While the indicator is being used in first person the
 * view zooms smoothly; holding the attack key charges and then fires the bound computer instead of mining.
 */
@EventBusSubscriber(modid = "create_ballistics", value = Dist.CLIENT)
public final class IndicatorClientEvents {

    // Zoom variables: scoping zoom = BASE_ZOOM + customZoom.
    private static final double BASE_ZOOM = 4.0;
    private static final double MIN_CUSTOM_ZOOM = -2.0;
    private static final double MAX_CUSTOM_ZOOM = 6.0;
    /**
     * Added per scroll unit, so 20 notches cross the whole 8.0 span of customZoom.
     */
    private static final double SCROLL_STEP = 0.4;
    // Charge ticks at which the shot fires.
    private static final int FIRE_AT_TICKS = 19;
    /**
     * The cap is one past FIRE_AT_TICKS, so a held charge stays at or above the fire threshold and
     * the HUD ring reads 1.0.
     */
    private static final int CHARGE_CAP = 20;
    // Local debounce so a held key does not flood the network.
    private static final int FIRE_COOLDOWN_TICKS = 10;
    /**
     * The eased magnification. 1.0 means none. It moves toward its target on each FOV event.
     */
    private static double zoom = 1.0;

    /**
     * Starts at the minimum, so a fresh scope opens at 2.0x.
     */
    private static double customZoom = MIN_CUSTOM_ZOOM;
    // Time constant of the zoom easing.
    private static final double ZOOM_TAU_SECONDS = 0.07;
    /**
     * 0 means not yet sampled. The first FOV event then sees dt = 0 and does not move zoom.
     */
    private static long zoomLastNanos;

    // Held-charge tick counter and request debounce.
    private static int charge;
    /**
     * Counts down every tick, even while the key is up. A new press still needs the full charge,
     * because charge resets on release.
     */
    private static int fireCooldown;
    // Multiplier undoing the sensitivity reduction vanilla applies while using a spyglass.
    private static final double VANILLA_SCOPED_SENSITIVITY_COMPENSATION = 3.0;

    /**
     * Static handlers only.
     */
    private IndicatorClientEvents() {
    }

    /** Middle-click marks the crosshair point: as the indicator in hand, or, while piloting a drone
     *  with the indicator in the offhand, from the drone's eye. */
    @SubscribeEvent
    public static void onMouseButton(InputEvent.MouseButton.Pre event) {
        LocalPlayer player = Minecraft.getInstance().player;
        // Only a middle-button press is handled. Releases and other buttons pass through
        // untouched.
        if (player == null || event.getButton() != GLFW.GLFW_MOUSE_BUTTON_MIDDLE
                || event.getAction() != GLFW.GLFW_PRESS) {
            return;
        }
        if (holdingIndicator(player)) {
            // The press is cancelled before the binding check. A held indicator always swallows
            // middle-click, even when unbound.
            event.setCanceled(true);
            markTarget(player, player.getMainHandItem(), player, player.getEyePosition(), player.getViewVector(1));
            return;
        }
        if (MonitorItem.isPiloting(player.getMainHandItem())
                && player.getOffhandItem().is(ModItems.ARTILLERY_INDICATOR.get())) {
            DroneEntity drone = MonitorItem.pilotedDrone(player);
            // With no piloted drone the event is left alone, and the press reaches vanilla
            // handling.
            if (drone != null) {
                event.setCanceled(true);
                markTarget(player, player.getOffhandItem(), drone, drone.getEyePosition(), drone.getLookAngle());
            }
        }
    }

    /** Ray from the looker's eye along the view vector into a target request to the bound computer. */
    private static void markTarget(LocalPlayer player, ItemStack indicator, Entity shooter, Vec3 eye, Vec3 look) {
        BlockPos computer = ArtilleryIndicatorItem.boundComputer(indicator);
        // An unbound indicator sends nothing.
        if (computer == null) {
            return;
        }
        Vec3 target = CrosshairPick.targetPoint(player, shooter, eye, look);
        if (target == null) {
            return;  // nothing picked along the ray
        }
        PacketDistributor.sendToServer(new ComputerActionC2SPacket(
                computer, ComputerActionC2SPacket.FIELD_INDICATOR_TARGET, 0.0, target.x, target.y, target.z));
    }

    /** Reset the custom zoom to its default on every login. */
    @SubscribeEvent
    public static void onLoggingIn(ClientPlayerNetworkEvent.LoggingIn event) {
        // Only customZoom is reset. The eased zoom keeps its value and eases from there.
        customZoom = MIN_CUSTOM_ZOOM;
    }

    /**
     * FOV modifier for the spyglass.
     */
    @SubscribeEvent
    public static void onComputeFov(ViewportEvent.ComputeFov event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // Same gate as the overlay, so the two cannot disagree.
        boolean scoped = player != null && isScoping(player);

        // Example: one notch above the minimum gives a target of 4.0 - 1.6 = 2.4.
        double target = scoped ? BASE_ZOOM + customZoom : 1.0;
        long now = System.nanoTime();
        // variable-timestep exponential approach.
        if (zoomLastNanos == 0L) {
            zoomLastNanos = now;
        }
        // dt is capped at 0.25 s, so after a long gap one step closes about 1 - e^(-0.25/0.07) ≈
        // 97% of the distance.
        double dt = Math.min((now - zoomLastNanos) / 1_000_000_000.0, 0.25);
        zoomLastNanos = now;
        // Frame-rate independent: two steps of dt/2 equal one of dt. At 60 fps, k ≈ 0.21; after
        // 0.07 s about 63% of the gap is closed.
        double k = 1.0 - Math.exp(-dt / ZOOM_TAU_SECONDS);
        zoom += (target - zoom) * k;

        double optionFov = mc.options.fov().get();
        // Take over whenever a fade is in progress (eased out or on the way back in), so the transition is
        // smooth instead of a snap. Also take over while settled zoomed, dividing the chosen base FOV.
        boolean apply = zoom > 1.0001 || scoped;
        float fovModifier = player == null ? 1.0f : player.getFieldOfViewModifier();
        // When the event started from the configured FOV, rebuild it from the option and the player's modifier.
        double baseFov = event.usedConfiguredFov() ? optionFov * fovModifier : event.getFOV();
        if (apply) {
            // Example: base 70 at zoom 6 gives an FOV of about 11.7.
            event.setFOV(baseFov / zoom);
        }
    }

    /** Scrolling while scoped changes the custom zoom. Consume the event so the hotbar doesn't scroll. */
    @SubscribeEvent
    public static void onMouseScroll(InputEvent.MouseScrollingEvent event) {
        LocalPlayer player = Minecraft.getInstance().player;
        // When not scoped, scrolling is left alone and the hotbar scrolls as usual.
        if (player == null || !isScoping(player)) {
            return;
        }
        // Higher customZoom = deeper magnification.
        customZoom = Mth.clamp(customZoom + SCROLL_STEP * event.getScrollDeltaY(),
                MIN_CUSTOM_ZOOM, MAX_CUSTOM_ZOOM);
        event.setCanceled(true);
    }

    /** The eased zoom amount (1 = none, {@code BASE_ZOOM + customZoom} = fully scoped). */
    public static double currentZoom() {
        return zoom;
    }

    /** Scale mouse sensitivity down while scoped so precise scope aiming isn't lost to normal sensitivity. */
    public static double scopedSensitivity(double original) {
        // A piloting monitor freezes the camera; the drone is steered with the movement keys instead.
        Minecraft mc = Minecraft.getInstance();
        // Checked before the zoom test, so piloting freezes the view even while zoomed.
        if (mc.player != null && MonitorItem.isPiloting(mc.player.getMainHandItem())) {
            return 0.0;
        }
        // Same threshold as the FOV take-over, so sensitivity and FOV return to normal together.
        if (zoom <= 1.0001) {
            return original;
        }
        // Only scale in first person.
        if (mc.options.getCameraType() != CameraType.FIRST_PERSON) {
            return original;
        }
        // Example: zoom 6 divides by 1 + 1.2 = 2.2, giving about 0.45 of the original.
        double out = original / Math.max(1.0 + 0.2 * zoom, 0.1);
        // Vanilla already reduces sensitivity while using a spyglass; compensate for it.
        if (mc.player != null && mc.player.isScoping()) {
            // Example: 0.45 × 3 ≈ 1.36 of the original when vanilla's own scoping flag is also
            // set.
            out = out * VANILLA_SCOPED_SENSITIVITY_COMPENSATION;
        }
        return out;
    }

    /**
     * Opens the indicator dialog on its key and drives the charged shot: while the attack key is held
     * with an acting indicator the charge climbs, and once it reaches {@link #FIRE_AT_TICKS} a shot is
     * requested, repeating every {@link #FIRE_COOLDOWN_TICKS} ticks while still held.
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;

        // consumeClick() drains every queued press.
        boolean toggled = false;
        // Presses are drained even when the dialog cannot open, so they are dropped rather than
        // replayed on a later tick.
        while (ModKeyMappings.OPEN_INDICATOR.consumeClick()) {
            toggled = true;
        }
        if (toggled && player != null && mc.screen == null && holdingIndicator(player)) {
            // An unbound indicator still opens the dialog, after the action-bar notice.
            if (ArtilleryIndicatorItem.boundComputer(player.getMainHandItem()) == null) {
                player.displayClientMessage(Component.translatable(
                        "item.create_ballistics.artillery_indicator.unbound"), true);
            }
            mc.setScreen(new ArtilleryIndicatorScreen());
        }

        // The cooldown is decremented before the gate below, so it keeps running while the key is
        // up.
        if (fireCooldown > 0) {
            fireCooldown--;
        }
        if (player == null || ArtilleryIndicatorItem.actingIndicator(player).isEmpty()
                || !mc.options.keyAttack.isDown()) {
            charge = 0;               // released or no acting indicator → reset the charge
            return;
        }
        // Example: the first shot fires on the 19th held tick, then every 10 ticks after.
        charge = Math.min(charge + 1, CHARGE_CAP);   // while held: climb and hold at the cap

        // Fire once the charge is reached, then again after each cooldown while still held.
        if (charge >= FIRE_AT_TICKS && fireCooldown == 0) {
            fire(player);
            // Set even when fire() sends nothing for an unbound indicator, so the retry rate is
            // the same.
            fireCooldown = FIRE_COOLDOWN_TICKS;
        }
    }

    /**
     * While holding the indicator or piloting a drone, the attack key doesn't mine or swing.
     */
    @SubscribeEvent
    public static void onInteractionKeyMapping(InputEvent.InteractionKeyMappingTriggered event) {
        LocalPlayer player = Minecraft.getInstance().player;
        // Only attack is cancelled. Use still reaches the item, which is how the scope is entered.
        if (event.isAttack() && player != null && (holdingIndicator(player) || piloting(player))) {
            event.setCanceled(true);
            event.setSwingHand(false);
        }
    }

    /** Whether the main-hand monitor is piloting a drone. */
    private static boolean piloting(LocalPlayer player) {
        return MonitorItem.isPiloting(player.getMainHandItem());
    }

    /** Progress in [0,1] of the held charged shot, for the HUD ring (ticks → fraction). */
    public static float chargeProgress() {
        // At the first shot this reads 19 / 20 = 0.95.
        return charge / (float) CHARGE_CAP;
    }

    /** Ask the server to fire the charged shot for whichever entity is operating the indicator right now. */
    private static void fire(LocalPlayer player) {
        // Resolved again from the acting indicator, not the main hand.
        BlockPos computer = ArtilleryIndicatorItem.boundComputer(ArtilleryIndicatorItem.actingIndicator(player));
        if (computer == null) {
            return;                   // unbound
        }
        PacketDistributor.sendToServer(new ComputerActionC2SPacket(
                computer, ComputerActionC2SPacket.FIELD_INDICATOR_FIRE, 0.0, 0.0, 0.0, 0.0));
    }

    private static boolean holdingIndicator(LocalPlayer player) {
        // Main hand only. An offhand indicator does not count here.
        return player.getMainHandItem().is(ModItems.ARTILLERY_INDICATOR.get());
    }

    // Engages only in first-person, where the spyglass overlay is drawn, so the zoom never magnifies
    // without a reticle.
    private static boolean isScoping(LocalPlayer player) {
        // Third person is excluded, so zoom, scroll and sensitivity scaling all stop there.
        return player.isUsingItem() && player.getUseItem().is(ModItems.ARTILLERY_INDICATOR.get())
                && Minecraft.getInstance().options.getCameraType() == CameraType.FIRST_PERSON;
    }
}
