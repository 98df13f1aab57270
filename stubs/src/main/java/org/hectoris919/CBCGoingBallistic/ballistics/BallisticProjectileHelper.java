// Stand-in for Going Ballistic's org.hectoris919.CBCGoingBallistic.ballistics.BallisticProjectileHelper: shell data, bore length, squib check.
package org.hectoris919.CBCGoingBallistic.ballistics;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import org.hectoris919.CBCGoingBallistic.data.BallisticsParameterRegistry;
import rbasamoyai.createbigcannons.cannon_control.contraption.AbstractMountedCannonContraption;
import rbasamoyai.createbigcannons.cannons.big_cannons.IBigCannonBlockEntity;

public final class BallisticProjectileHelper {
    public record Shell(double massKg, double radiusMeters) {}

    public record BarrelProfile(double lengthMeters, double velocityMultiplier) {}

    /** A CBC armour-piercing shell; also used for projectile types without an entry. */
    static final Shell AP_SHELL = new Shell(3159.9, 0.377220869121);
    /** Per CBC entity type path (all share the big-cannon calibre). */
    private static final Map<String, Shell> SHELLS = Map.of(
            "ap_shell", AP_SHELL,
            "solid_shot", new Shell(3509.0, 0.377220869121),
            "he_shell", new Shell(2450.0, 0.377220869121),
            "shrapnel_shell", new Shell(2600.0, 0.377220869121));
    /** Velocity (blocks/tick) a shell needs per barrel block it still has to travel, or it sticks in the bore. */
    private static final double BORE_RESISTANCE_BPT = 0.5;

    private BallisticProjectileHelper() {}

    static Shell shellOf(Entity projectile) {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(projectile.getType());
        return id == null ? AP_SHELL : SHELLS.getOrDefault(id.getPath(), AP_SHELL);
    }

    public static double getProjectileMassKg(Entity projectile) {
        return shellOf(projectile).massKg();
    }

    /** Bore length = the cannon blocks from the start position along the bore, 1 m each. */
    public static BarrelProfile estimateMountedBarrelProfile(AbstractMountedCannonContraption cannon) {
        Direction dir = cannon.initialOrientation();
        BlockPos pos = cannon.getStartPos();
        int blocks = 0;
        while (dir != null && pos != null && blocks < 512 && cannon.presentBlockEntities.get(pos) instanceof IBigCannonBlockEntity) {
            blocks++;
            pos = pos.relative(dir);
        }
        return new BarrelProfile(blocks, blocks > 0 ? 1.0 : 0.0);
    }

    /** Squibs when the Robins velocity of the charges cannot carry the shell through the barrel past them. */
    public static boolean wouldCannonSquib(Entity projectile, float chargePower, int barrelTravelled) {
        double charges = Math.max(chargePower, 0f) / 2.0;
        double chargeLength = charges * BallisticsParameterRegistry.cannonChargeLength();
        double v = BallisticsMath.mpsToBPT(BallisticsMath.getRobinsVelocityMps(getProjectileMassKg(projectile),
                charges * BallisticsParameterRegistry.cannonPowderMass(), chargeLength, chargeLength + barrelTravelled, 1.0));
        return v <= barrelTravelled * BORE_RESISTANCE_BPT;
    }
}
