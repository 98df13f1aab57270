// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.GameRenderer: holds the main camera.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {
    private final Camera mainCamera = new Camera();

    public Camera getMainCamera() { return mainCamera; }

    /**
     * Gives null here, where the game returns its loaded position-color shader.
     */
    public static ShaderInstance getPositionColorShader() { return null; }
}
