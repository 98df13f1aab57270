// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.ShaderInstance: no shaders here.
package net.minecraft.client.renderer;

public class ShaderInstance {}
