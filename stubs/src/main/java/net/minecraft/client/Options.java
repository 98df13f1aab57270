// Stand-in for Minecraft 1.21.1's net.minecraft.client.Options: the few settings create_ballistics reads.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

/**
 * Fixed defaults; unlike Minecraft, nothing loads from or saves to options.txt.
 */
public class Options {
    public final KeyMapping keyAttack = new KeyMapping("key.attack", null, InputConstants.Type.MOUSE, 0, "key.categories.gameplay");
    public boolean hideGui;
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>(12);
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public CameraType getCameraType() { return cameraType; }

    public void setCameraType(CameraType type) { cameraType = type; }

    public OptionInstance<Integer> fov() { return fov; }

    public OptionInstance<Integer> renderDistance() { return renderDistance; }
}
