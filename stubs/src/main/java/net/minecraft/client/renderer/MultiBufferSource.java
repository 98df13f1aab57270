// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.MultiBufferSource: buffers discard everything.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    class BufferSource implements MultiBufferSource {
        @Override
        public VertexConsumer getBuffer(RenderType renderType) { return new BufferBuilder(); }

        /**
         * Does nothing here, while Minecraft's endBatch draws the buffered vertices.
         */
        public void endBatch() {}
    }
}
