package net.garrania.client;

import net.garrania.entity.DroneEntity;
import net.garrania.item.MonitorItem;
import net.garrania.net.DroneControlC2SPacket;
import net.garrania.net.DroneLookC2SPacket;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Piloting input. While the local player pilots a drone, movement keys are sent to the
 * server when they change, and the smoothed mouse turn is sent every tick.
 */
@EventBusSubscriber(modid = "create_ballistics", value = Dist.CLIENT)
public final class DroneControlClient {

    /** Turn per mouse count, before zoom scaling. */
    private static final double SENSITIVITY = 0.4;

    /** Per-tick safety clamp on the raw mouse delta. */
    private static final double MOUSE_DELTA_LIMIT = 256.0;

    /** Lerp blend of the turn speed toward this tick's delta. Larger = snappier, smaller = smoother. */
    private static final double SMOOTHING = 0.30;

    /**
     * -1 marks that no mask has been sent yet, so the first piloting tick sends the current keys.
     */
    private static short lastKeys = -1;
    private static boolean wasPiloting;
    private static double lastMouseX;
    private static double lastMouseY;
    /** Smoothed turn speed, lerped toward the raw per-tick delta. */
    private static double lerpSpeedX;
    private static double lerpSpeedY;

    private DroneControlClient() {}

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        boolean piloting = player != null && MonitorItem.isPiloting(player.getMainHandItem());
        // The pilot camera is active only while piloting and the piloted drone can be found.
        if (piloting && MonitorItem.pilotedDrone(player) != null) {
            // Enter runs only on the transition into the active state. Exit is called on every
            // tick where this condition fails.
            if (!PilotCamera.isActive()) PilotCamera.enter();
        } else {
            PilotCamera.exit();
        }
        if (!piloting) {
            if (wasPiloting) {
                wasPiloting = false;
                // Leaving pilot mode clears the key mask and the smoothed turn, so the next
                // session starts from rest and resends its keys.
                lastKeys = -1;
                lerpSpeedX = 0.0;
                lerpSpeedY = 0.0;
            }
            return;
        }
        if (!wasPiloting) {
            wasPiloting = true;
            lastKeys = -1;
            // Seed the cursor position so the first delta is zero, not the whole cursor travel
            // since piloting last ended.
            lastMouseX = mc.mouseHandler.xpos();
            lastMouseY = mc.mouseHandler.ypos();
        }

        // Movement keys: send only on change.
        short keys = currentKeys();
        if (keys != lastKeys) {
            lastKeys = keys;
            PacketDistributor.sendToServer(new DroneControlC2SPacket(keys));
        }

        // Mouse turn: clamp the raw per-tick delta, scale it by sensitivity and zoom, lerp the
        // turn speed toward it, predict the look locally and send it to the server.
        double mouseX = mc.mouseHandler.xpos();
        double mouseY = mc.mouseHandler.ypos();
        double rawX = 0.0;
        double rawY = 0.0;
        // With a screen open, deltas stay zero but the turn speed still decays below.
        if (mc.screen == null) {
            // Clamps a single-tick jump, e.g. a delta of 400 counts becomes 256.
            rawX = Mth.clamp(mouseX - lastMouseX, -MOUSE_DELTA_LIMIT, MOUSE_DELTA_LIMIT);
            rawY = Mth.clamp(mouseY - lastMouseY, -MOUSE_DELTA_LIMIT, MOUSE_DELTA_LIMIT);
        }
        // Updated even while a screen is open, so closing the screen doesn't count the cursor
        // travel as a turn.
        lastMouseX = mouseX;
        lastMouseY = mouseY;
        // Higher zoom turns slower.
        double sensitivity = SENSITIVITY / DroneViewEvents.zoomLerp();
        // Each tick closes 30% of the gap. A steady target of 4 gives 1.2, then 2.04, then 2.63.
        // Once the mouse stops, the speed shrinks by 0.7 per tick.
        lerpSpeedX = Mth.lerp(SMOOTHING, lerpSpeedX, rawX * sensitivity);
        lerpSpeedY = Mth.lerp(SMOOTHING, lerpSpeedY, rawY * sensitivity);

        DroneEntity localDrone = MonitorItem.pilotedDrone(player);
        if (localDrone != null) localDrone.predictLookLocal(lerpSpeedX, lerpSpeedY);
        // Sent every tick, even at zero, so the server also sees the decay.
        PacketDistributor.sendToServer(new DroneLookC2SPacket(lerpSpeedX, lerpSpeedY));
    }

    /** Bit mask of the held drone movement keys. */
    private static short currentKeys() {
        int keys = 0;
        if (ModKeyMappings.MOVE_LEFT.isDown()) keys |= DroneEntity.KEY_LEFT;
        if (ModKeyMappings.MOVE_RIGHT.isDown()) keys |= DroneEntity.KEY_RIGHT;
        if (ModKeyMappings.MOVE_FORWARD.isDown()) keys |= DroneEntity.KEY_FORWARD;
        if (ModKeyMappings.MOVE_BACK.isDown()) keys |= DroneEntity.KEY_BACK;
        if (ModKeyMappings.MOVE_UP.isDown()) keys |= DroneEntity.KEY_UP;
        if (ModKeyMappings.MOVE_DOWN.isDown()) keys |= DroneEntity.KEY_DOWN;
        // The keys are combined in an int and narrowed to the short the packet carries.
        return (short) keys;
    }

    /** Suppresses the player's own movement input while piloting. */
    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent event) {
        // Only the local player's input is cleared, and only while the main hand holds a piloting
        // monitor.
        if (event.getEntity() instanceof LocalPlayer player
                && MonitorItem.isPiloting(player.getMainHandItem())) {
            Input input = event.getInput();
            input.up = false;
            input.down = false;
            input.left = false;
            input.right = false;
            input.jumping = false;
            input.shiftKeyDown = false;
            input.forwardImpulse = 0.0F;
            input.leftImpulse = 0.0F;
        }
    }
}
