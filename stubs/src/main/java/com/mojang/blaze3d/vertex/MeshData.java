// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.vertex.MeshData: an empty mesh.
package com.mojang.blaze3d.vertex;

public class MeshData {
}
