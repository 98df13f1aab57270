// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.vertex.BufferBuilder: accepts and discards vertices.
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements VertexConsumer {
    public MeshData buildOrThrow() { return new MeshData(); }
}
