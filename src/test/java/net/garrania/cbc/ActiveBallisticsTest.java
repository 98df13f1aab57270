/*
 * Tests that the cannon probe changes its results when an optional mod is declared loaded through
 * the Battery constructor. With cbc_going_ballistic, the muzzle velocity comes from the Robins
 * formula and flight uses quadratic drag. With cbc_at, the bore and each barrel's friction shape
 * the velocity unless that mod's rework is switched off. With sable, the probe maps the cannon's
 * origin out of a sub-level plot into the world, and the node's yaw is worked out in the plot's
 * rotated frame.
 */
package net.garrania.cbc;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import com.dsvv.cbcat.base.IBigCannonBlockPhysics;
import com.dsvv.cbcat.config.CBCATConfigs;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.garrania.Battery;
import net.garrania.ballistic.ExternalBallistics;
import net.garrania.block.entity.FireControlNodeBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;
import org.hectoris919.CBCGoingBallistic.ballistics.BallisticProjectileHelper;
import org.hectoris919.CBCGoingBallistic.ballistics.BallisticsMath;
import org.hectoris919.CBCGoingBallistic.ballistics.ProjectilePhysicsMath;
import org.hectoris919.CBCGoingBallistic.data.BallisticsParameterRegistry;
import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.junit.jupiter.api.Test;

import rbasamoyai.createbigcannons.index.CBCBlocks;

/** Job 12: the optional mods change the probe when declared loaded. */
class ActiveBallisticsTest {
    /** One steel cannon (2 chambers + 4 barrels, 2 powder charges, HE shell) after its first probe. */
    static Battery battery(String... mods) {
        // The Battery is built with the given mod names declared loaded.
        Battery b = new Battery(mods);
        b.cannon(0, 2);
        // Two ticks let the node make its first probe.
        b.host.tick(2);
        return b;
    }

    @Test
    void goingBallisticGivesRobinsVelocityAndQuadraticDrag() {
        Battery b = battery("cbc_going_ballistic");
        ProbedCannon p = CannonProbe.probe(b.host.level, Battery.mount(0));
        double mass = BallisticProjectileHelper.getProjectileMassKg(p.shell());
        // The 6-metre bore counts the 2 chambers and the 4 barrels.
        assertEquals(6, p.barrelMeters());
        // Two charges' powder mass and length feed the Robins velocity in metres per second, which
        // is then converted to blocks per tick.
        double v = BallisticsMath.mpsToBPT(BallisticsMath.getRobinsVelocityMps(mass,
                2 * BallisticsParameterRegistry.cannonPowderMass(), 2 * BallisticsParameterRegistry.cannonChargeLength(), 6, 1));
        assertEquals(v, p.muzzleVelocity(), 1e-4);
        // The node's stored velocity agrees with the direct probe.
        assertEquals(v, b.nodes.get(0).getProbedVelocity(), 1e-4);
        var model = assertInstanceOf(ExternalBallistics.Quadratic.class, p.ballistics());
        // Standard gravity in m/s² divided by 20 squared, or 400, gives blocks per tick per tick.
        assertEquals(9.80665 / 400, model.gravity(), 1e-9);
        assertEquals(ProjectilePhysicsMath.quadraticDragCoefficient(mass,
                ProjectilePhysicsMath.referenceRadiusMeters(p.shell()), 0.47, 1.225), model.k(), 1e-12);
        List<Component> goggles = new ArrayList<>();
        b.nodes.get(0).addToGoggleTooltip(goggles, false);
        // The second goggle line names the ballistics model in use.
        assertEquals("  " + Component.translatable("gui.create_ballistics.model.gb").getString(), goggles.get(1).getString());
    }

    @Test
    void cbcAtBarrelVelocityReplacesChargePowerUnlessItsReworkIsOff() {
        Battery b = battery("cbc_at");
        float friction = ((IBigCannonBlockPhysics) CBCBlocks.STEEL_CANNON_BARREL).getFriction();
        // Charge power 4 from two charges expanding over the 6-block bore, less each block's friction.
        double expected = 4 * Math.sqrt(Math.log(6 / 2.0) / Math.log(2)) - 6 * friction;
        assertEquals(expected, b.nodes.get(0).getProbedVelocity(), 1e-4);
        // With the rework off, the velocity is the plain charge power of 4.
        CBCATConfigs.SERVER.bigCannons.disablePhysicRework.set(true);
        assertEquals(4, CannonProbe.probe(b.host.level, Battery.mount(0)).muzzleVelocity(), 1e-6);
    }

    @Test
    void sableMapsThePlotOriginToTheWorldAndTheAimIntoTheSubLevelFrame() {
        Battery b = new Battery("sable");
        // The cannon and its node sit in a sub-level plot, shown 10 blocks east and turned a quarter turn.
        Quaterniond turn = new Quaterniond().rotateY(Math.PI / 2);
        // The plot spans (-2, 63, -2) to (2, 70, 8); its pose places it in the world and turns it
        // by the quarter turn.
        SubLevel sub = Sable.HELPER.add(new SubLevel(b.host.level, new BlockPos(-2, 63, -2), new BlockPos(2, 70, 8),
                new Pose3d(new Vector3d(10.5, 64.5, 0.5), turn, new Vector3d(0.5, 64.5, -1.5), new Vector3d(1, 1, 1)), Vec3.ZERO));
        FireControlNodeBlockEntity node = b.cannon(0, 2);
        b.network();
        ProbedCannon p = CannonProbe.probe(b.host.level, Battery.mount(0));
        Vec3 origin = new Vec3(p.originX(), p.originY(), p.originZ());
        // The world origin is the plot pivot moved by the sub-level's pose, and being more than 9
        // blocks from the raw pivot shows the mapping was applied.
        assertEquals(sub.logicalPose().transformPosition(CannonProbe.plotPivot(p)), origin);
        assertTrue(origin.distanceTo(CannonProbe.plotPivot(p)) > 9);

        b.computer.setTarget(30, 64, 50);
        assertTrue(b.aimAll(400));
        // The node's yaw is in the sub-level frame. It becomes a direction (-sin, 0, cos), is
        // turned into world space, and is read back as a world yaw with atan2(-x, z).
        double yaw = Math.toRadians(node.getTargetYaw());
        Vector3d world = turn.transform(new Vector3d(-Math.sin(yaw), 0, Math.cos(yaw)));
        double worldYaw = Math.toDegrees(Math.atan2(-world.x, world.z));
        // This is the bearing from the mapped origin to the target, in the same convention.
        double bearing = Math.toDegrees(Math.atan2(-(30 - origin.x), 50 - origin.z));
        // Modulo 360, the world yaw must match the bearing within half a degree.
        assertEquals(0, Math.IEEEremainder(worldYaw - bearing, 360), 0.5);
        // The raw yaw must differ from the bearing by more than 45 degrees, which shows the frame
        // rotation changed the answer.
        assertNotEquals(0, Math.IEEEremainder(node.getTargetYaw() - bearing, 360), 45);
    }
}
