// Stand-in for Create 6's com.simibubi.create.AllSpecialTextures: the outline face textures the mod uses.
package com.simibubi.create;

import net.createmod.catnip.render.BindableTexture;
import net.minecraft.resources.ResourceLocation;

public enum AllSpecialTextures implements BindableTexture {
    CHECKERED("checkerboard.png"), HIGHLIGHT_CHECKERED("highlighted_checkerboard.png");

    private final ResourceLocation location;

    AllSpecialTextures(String file) { location = ResourceLocation.fromNamespaceAndPath("create", "textures/special/" + file); }

    @Override
    public ResourceLocation getLocation() { return location; }
}
