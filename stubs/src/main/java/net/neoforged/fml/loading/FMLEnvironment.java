// Stand-in for NeoForge 21.1's net.neoforged.fml.loading.FMLEnvironment: always an integrated client here.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    public static final Dist dist = Dist.CLIENT;
}
