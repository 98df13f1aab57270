/*
 * Switches the client to a rear third-person camera and later restores the earlier camera type.
 * The saved type doubles as the active flag: enter stores it only on the first call, so repeated
 * enters keep the original, and exit restores it, logs only when the type really changes, then
 * clears it.
 */
package net.garrania.client;

import net.garrania.GarraNia;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;

import org.jetbrains.annotations.Nullable;

public final class PilotCamera {
    @Nullable private static CameraType previous;

    private PilotCamera() {
    }

    public static boolean isActive() {
        return previous != null;
    }

    public static void enter() {
        Minecraft mc = Minecraft.getInstance();
        if (previous == null) {
            previous = mc.options.getCameraType();
        }
        if (mc.options.getCameraType() != CameraType.THIRD_PERSON_BACK) {
            GarraNia.LOGGER.info("[火控] 进入无人机视角：相机 {} → THIRD_PERSON_BACK", mc.options.getCameraType());
        }
        mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
    }

    public static void exit() {
        if (previous != null) {
            if (Minecraft.getInstance().options.getCameraType() != previous) {
                GarraNia.LOGGER.info("[火控] 退出无人机视角：相机 {} → {}",
                        Minecraft.getInstance().options.getCameraType(), previous);
            }
            Minecraft.getInstance().options.setCameraType(previous);
            previous = null;
        }
    }
}
