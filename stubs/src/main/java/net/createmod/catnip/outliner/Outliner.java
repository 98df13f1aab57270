// Stand-in for Catnip's net.createmod.catnip.outliner.Outliner: records the outlined boxes per slot (nothing is drawn);
// as in Catnip, a box that is no longer shown is dropped by the client tick (here without Catnip's fade-out).
package net.createmod.catnip.outliner;

import java.util.LinkedHashMap;
import java.util.Map;
import net.createmod.catnip.render.BindableTexture;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Outliner {
    private static final Outliner INSTANCE = new Outliner();
    private final Map<Object, OutlineParams> outlines = new LinkedHashMap<>();

    static { NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, e -> INSTANCE.tickOutlines()); }

    public static Outliner getInstance() { return INSTANCE; }

    public OutlineParams showAABB(Object slot, AABB bb) {
        // Catnip keeps the slot's existing outline and its params; this stub replaces them with
        // fresh defaults.
        OutlineParams params = new OutlineParams(bb);
        outlines.put(slot, params);
        return params;
    }

    public void remove(Object slot) { outlines.remove(slot); }

    public void tickOutlines() { outlines.values().removeIf(p -> p.ticksTillRemoval-- <= 0); }

    /** Host: the outlines shown, by slot. */
    public Map<Object, OutlineParams> getOutlines() { return outlines; }

    public static class OutlineParams {
        public final AABB box;
        int ticksTillRemoval = 1;
        public float lineWidth = 1 / 32f;
        public int color = 0xFFFFFF;
        public BindableTexture faceTexture, highlightTexture;

        OutlineParams(AABB box) { this.box = box; }

        public OutlineParams withFaceTextures(BindableTexture texture, BindableTexture highlight) {
            faceTexture = texture;
            highlightTexture = highlight;
            return this;
        }

        public OutlineParams lineWidth(float width) { lineWidth = width; return this; }

        public OutlineParams colored(int color) { this.color = color; return this; }
    }
}
