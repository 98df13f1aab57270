// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.RenderType: named render layers.
package net.minecraft.client.renderer;

/**
 * Only a name here; Minecraft's render types also set up and clear render state.
 */
public class RenderType {
    private static final RenderType CUTOUT_MIPPED = new RenderType("cutout_mipped"), GUI_OVERLAY = new RenderType("gui_overlay");
    private final String name;

    protected RenderType(String name) { this.name = name; }

    public static RenderType cutoutMipped() { return CUTOUT_MIPPED; }

    public static RenderType guiOverlay() { return GUI_OVERLAY; }

    @Override
    public String toString() { return name; }
}
