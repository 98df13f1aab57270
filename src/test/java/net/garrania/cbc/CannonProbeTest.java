/*
 * Tests for CannonProbe.probe on cannons built by Host, each checking one ProbedCannon. They cover
 * geometry on a tilted mount, charge power, material and breech limits, and the loaded flag when
 * the shell or the charges are missing. They also cover the one-charge limit of a quick-firing
 * breech, and null results on the client or where no assembled cannon stands.
 */
package net.garrania.cbc;

import static org.junit.jupiter.api.Assertions.*;

import net.garrania.example.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

import org.junit.jupiter.api.Test;

import rbasamoyai.createbigcannons.cannon_control.cannon_mount.CannonMountBlockEntity;
import rbasamoyai.createbigcannons.index.CBCBlocks;
import rbasamoyai.createbigcannons.munitions.big_cannon.FuzedBigCannonProjectile;

class CannonProbeTest {
    final Host host = new Host(16);

    @Test
    void readsLoadedSteelCannon() {
        BlockPos at = new BlockPos(0, 64, 0);
        // The cannon has 2 chambers, 4 barrels and 3 charges, with an HE shell.
        CannonMountBlockEntity mount = host.cannon(at, Direction.SOUTH, 2, 4, 3, CBCBlocks.HE_SHELL);
        // tilted, so the pivot height and the barrel length must be split apart by the mount's pitch
        mount.setPitch(20);
        ProbedCannon p = CannonProbe.probe(host.level, at);
        // breech above the mount, 6 tubes: spawn point 5 blocks along the bore from the anchor, 1 above the mount centre
        assertEquals(5, p.barrelLength(), 1e-6);
        assertEquals(1, p.pivotOffsetY(), 1e-6);
        assertTrue(p.geometryExact());
        assertEquals(65.5, CannonProbe.plotPivot(p).y, 1e-6);
        assertEquals(3, p.chargeCount());
        // Three charges give a power of 6, so 2 per charge; the two-charge cannon below gives 4.
        assertEquals(6, p.chargePower(), 1e-6);
        // The barrel block count of 6 includes the 2 chambers.
        assertEquals(6, p.barrelBlocks());
        assertEquals(2, p.chamberBlocks());
        assertEquals("steel", p.materialName());
        assertEquals(6, p.materialMaxStress());
        assertEquals(4, p.breechStrength());
        assertEquals(CBCBlocks.STEEL_SLIDING_BREECH.getDescriptionId(), p.breechName());
        assertEquals(4, p.maxCharges());
        assertTrue(p.loaded());
        assertInstanceOf(FuzedBigCannonProjectile.class, p.shell());
        assertEquals(CBCBlocks.HE_SHELL.getDescriptionId(), p.shellItemId());

        // When the barrel length and pivot offset are passed in, they come back exactly as given.
        ProbedCannon fallback = CannonProbe.probe(host.level, at, 7.5, 0.25);
        assertEquals(7.5, fallback.barrelLength(), 1e-9);
        assertEquals(0.25, fallback.pivotOffsetY(), 1e-9);
    }

    @Test
    void notLoadedWithoutShellOrWithoutCharge() {
        BlockPos noShell = new BlockPos(0, 64, 0), noCharge = new BlockPos(4, 64, 0);
        // The first cannon has charges but no shell; the second has a solid shot but no charges,
        // and neither counts as loaded.
        host.cannon(noShell, Direction.NORTH, 1, 2, 2, null);
        host.cannon(noCharge, Direction.NORTH, 1, 2, 0, CBCBlocks.SOLID_SHOT);
        ProbedCannon a = CannonProbe.probe(host.level, noShell), b = CannonProbe.probe(host.level, noCharge);
        // Charge power is still worked out when there is no shell.
        assertEquals(4, a.chargePower(), 1e-6);
        assertNull(a.shell());
        assertFalse(a.loaded());
        assertNotNull(b.shell());
        assertFalse(b.loaded());
    }

    @Test
    void quickFiringBreechAllowsOneCharge() {
        // built by hand: a quick-firing breech (strength 2) on a steel barrel (stress 6)
        BlockPos at = new BlockPos(0, 64, 0);
        // The cannon is built by hand, with the breech above the mount and a barrel east of it;
        // assemble must succeed before probing.
        CannonMountBlockEntity mount = host.place(at, CBCBlocks.CANNON_MOUNT);
        host.place(at.above(), CBCBlocks.STEEL_QUICKFIRING_BREECH);
        host.place(at.above().relative(Direction.EAST), CBCBlocks.STEEL_CANNON_BARREL);
        assertTrue(mount.assemble());
        ProbedCannon p = CannonProbe.probe(host.level, at);
        assertEquals(2, p.breechStrength());
        assertEquals(1, p.maxCharges());
        assertEquals(CBCBlocks.STEEL_QUICKFIRING_BREECH.getDescriptionId(), p.breechName());
    }

    @Test
    void nullOnClientOrWithoutAssembledCannon() {
        BlockPos at = new BlockPos(0, 64, 0), bare = new BlockPos(4, 64, 0);
        host.cannon(at, Direction.SOUTH, 1, 2, 1, CBCBlocks.HE_SHELL);
        // One tick syncs the mount to the client.
        host.tick();
        assertInstanceOf(CannonMountBlockEntity.class, host.client.getBlockEntity(at));
        // The client copy of the mount exists, yet probing the client level gives null.
        assertNull(CannonProbe.probe(host.client, at));
        host.<CannonMountBlockEntity>place(bare, CBCBlocks.CANNON_MOUNT);
        // Both a bare, unassembled mount and a position with no mount give null.
        assertNull(CannonProbe.probe(host.level, bare));
        assertNull(CannonProbe.probe(host.level, bare.above()));
    }
}
