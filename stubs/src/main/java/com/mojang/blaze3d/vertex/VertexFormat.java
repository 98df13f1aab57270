// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.vertex.VertexFormat: a named format tag.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public enum Mode { TRIANGLE_STRIP }
}
