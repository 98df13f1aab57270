// Stand-in for Catnip's net.createmod.catnip.render.SuperByteBuffer: a cached model buffer; rendering does nothing.
package net.createmod.catnip.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

public class SuperByteBuffer {
    public void renderInto(PoseStack poseStack, VertexConsumer consumer) {}
}
