// Stand-in for Catnip's net.createmod.catnip.render.BindableTexture: a texture by location.
package net.createmod.catnip.render;

import net.minecraft.resources.ResourceLocation;

public interface BindableTexture {
    ResourceLocation getLocation();
}
