/*
 * Tests for the fire control node block entity, each with its own Battery and Host. Helpers read
 * the goggle tooltip from the node's client copy, lay a node and tick until it is aimed, find
 * shells in flight and follow one to where it stops, and load blocks into a mounted cannon. The
 * tests cover linking to an adjacent mount and the probed build shown in goggles, overload and
 * power warnings, arc modes and the diagnosis of failed solutions, slew limited by RPM, firing and
 * the empty-shot flag, scheduled fire, keeping the shell's chunk loaded, and an NBT round trip.
 */
package net.garrania.block.entity;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import net.garrania.Battery;
import net.garrania.ballistic.ArcMode;
import net.garrania.ballistic.FireMode;
import net.garrania.block.entity.FireControlNodeBlockEntity.ArcFail;
import net.garrania.example.Host;
import net.garrania.registry.ModBlocks;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import rbasamoyai.createbigcannons.cannon_control.cannon_mount.CannonMountBlockEntity;
import rbasamoyai.createbigcannons.cannons.big_cannons.IBigCannonBlockEntity;
import rbasamoyai.createbigcannons.index.CBCBlocks;
import rbasamoyai.createbigcannons.munitions.big_cannon.AbstractBigCannonProjectile;

class FireControlNodeBlockEntityTest {
    /**
     * Prefix shared by the node's translation keys.
     */
    private static final String NODE = "block.create_ballistics.fire_control_node.";
    /**
     * JUnit 5 makes a new test instance for each test method by default, so every test gets its
     * own Battery and Host.
     */
    private final Battery b = new Battery();
    private final Host h = b.host;

    /** The goggle readout of the node's client copy. */
    private List<String> goggles(FireControlNodeBlockEntity node) {
        List<Component> tooltip = new ArrayList<>();
        // Reading the client copy means each goggle assertion also checks what was synced to the
        // client.
        h.<FireControlNodeBlockEntity>onClient(node.getBlockPos()).addToGoggleTooltip(tooltip, false);
        return tooltip.stream().map(Component::getString).toList();
    }

    /**
     * The key and its arguments are resolved just as the tooltip resolves them, so lines can be
     * compared as plain strings.
     */
    private static String tr(String key, Object... args) {
        return Component.translatable(key, args).getString();
    }

    /**
     * Laying starts, then at most 200 ticks run, stopping early once aimed; false means the node
     * did not finish within 200 ticks.
     */
    private boolean aim(FireControlNodeBlockEntity node, double x, double y, double z, ArcMode mode) {
        node.aimAt(x, y, z, mode);
        for (int t = 0; t < 200 && !node.isAimed(); t++) h.tick();
        return node.isAimed();
    }

    private List<AbstractBigCannonProjectile> shells() {
        // The box spans x -100 to 100, y 0 to 300 and z -100 to 300, which covers the cannons and
        // targets in this file.
        return h.level.getEntitiesOfClass(AbstractBigCannonProjectile.class, new AABB(-100, 0, -100, 100, 300, 300));
    }

    /** Ticks until the only shell in flight stops; returns where it stopped. */
    private Vec3 landing() {
        for (int t = 0; t < 300; t++) {
            h.tick();
            // Only the first shell in the list is watched, and there must be at least one.
            AbstractBigCannonProjectile shell = shells().get(0);
            // A shell counts as stopped only when its velocity is exactly zero.
            if (shell.getDeltaMovement().lengthSqr() == 0) return shell.position();
        }
        // fail throws rather than returning; its generic return type lets it stand in the place of
        // the Vec3 result.
        return fail("the shell never stopped");
    }

    /** Loads the mounted cannon at the mount from the breech end, as a player would refill it. */
    private static void load(FireControlNodeBlockEntity node, Block... blocks) {
        // The contraption is held inside the mount's contraption entity.
        var cannon = node.cannon().getContraption().getContraption();
        for (int i = 0; i < blocks.length; i++) {
            ((IBigCannonBlockEntity) cannon.presentBlockEntities.get(new BlockPos(0, 0, 1 + i))).cannonBehavior()
                    .loadBlock(new StructureBlockInfo(BlockPos.ZERO, blocks[i].defaultBlockState(), null));
        }
    }

    @Test
    void linksAdjacentMountAndShowsProbedBuildInGoggles() {
        BlockPos mount = Battery.mount(0);
        // The node is placed east of the mount position, turning at 64, before any mount exists.
        FireControlNodeBlockEntity node = h.placeTurning(mount.relative(Direction.EAST),
                ModBlocks.FIRE_CONTROL_NODE.get(), 64);
        h.tick();
        assertTrue(goggles(node).contains(tr(NODE + "no_cannon")));

        // Once a bare mount is placed, the node links to it on the next tick but reports it as not
        // assembled.
        CannonMountBlockEntity bare = h.place(mount, CBCBlocks.CANNON_MOUNT);
        h.tick();
        assertEquals(mount, node.getMountPos());
        assertTrue(goggles(node).contains(tr(NODE + "not_assembled")));

        // The cannon is built on the existing mount, so the same mount entity comes back.
        assertSame(bare, h.cannon(mount, Direction.SOUTH, 2, 4, 2, CBCBlocks.HE_SHELL));
        // Forty ticks give the node time to probe the newly assembled cannon.
        h.tick(40);
        List<String> lines = goggles(node);
        // Steel, 2 chambers, 4 barrels, the sliding breech and a limit of 4 charges are the values
        // expected for this build.
        assertTrue(lines.contains("  " + tr(NODE + "build", tr("gui.create_ballistics.material.steel"), 2, 4,
                tr(CBCBlocks.STEEL_SLIDING_BREECH.getDescriptionId()), 4)), lines::toString);
        assertTrue(lines.contains("  " + tr(NODE + "shell") + "  " + tr(CBCBlocks.HE_SHELL.getDescriptionId())));
        assertEquals(2, node.getProbedCharges());
        assertTrue(node.getProbedMaxRange() > 100);
        // With 2 charges under a limit of 4 and the shaft turning, neither the overload warning
        // nor the low-RPM warning appears.
        assertFalse(lines.contains(tr(NODE + "overloaded", 2)));
        assertFalse(lines.contains(tr(NODE + "rpm_low", "0")));
    }

    @Test
    void gogglesWarnOfOverloadReasonAndMissingPower() {
        // 3 charges in a 2-chamber cannon: the chambers are the limit.
        FireControlNodeBlockEntity chambers = b.cannon(0, 3);
        // 5 charges in 6 chambers behind a strength-4 breech on steel (6), and no rotation.
        h.cannon(Battery.mount(4), Direction.SOUTH, 6, 2, 5, CBCBlocks.HE_SHELL);
        // h.place is used instead of placeTurning, so this node gets no rotation.
        FireControlNodeBlockEntity breech = h.place(Battery.mount(4).relative(Direction.EAST),
                ModBlocks.FIRE_CONTROL_NODE.get());
        h.tick(2);

        List<String> lines = goggles(chambers);
        // The limit is 2, and the chambers are given as the reason.
        assertTrue(lines.contains(tr(NODE + "overloaded", 2)), lines::toString);
        assertTrue(lines.contains("    " + tr(NODE + "overloaded.chambers", 2)));
        assertTrue(lines.contains(tr(NODE + "material_table")));
        lines = goggles(breech);
        // The limit is 4, and the breech is given as the reason, with strength 4 against the steel
        // value of 6.
        assertTrue(lines.contains(tr(NODE + "overloaded", 4)), lines::toString);
        assertTrue(lines.contains("    " + tr(NODE + "overloaded.breech", 4, 6)));
        assertTrue(lines.contains(tr(NODE + "rpm_low", "0")));
    }

    @Test
    void arcModesLayOnTheirSolutionAndAutoClimbsOverTerrain() {
        // A single charge keeps the target at z 60 within reach of both a flat arc and a high arc.
        FireControlNodeBlockEntity node = b.cannon(8, 1);
        CannonMountBlockEntity mount = node.cannon();
        h.tick(2);
        assertTrue(aim(node, 8, 64, 60, ArcMode.FLAT));
        float flat = mount.getPitchOffset(0);
        assertTrue(aim(node, 8, 64, 60, ArcMode.HIGH));
        float high = mount.getPitchOffset(0);
        // FLAT must lay below 45 degrees and HIGH between 45 and 60.
        assertTrue(flat > 0 && flat < 45 && high > 45 && high <= 60, flat + " / " + high);
        assertEquals(node.getTargetPitch(), high, 0.05);
        assertTrue(aim(node, 8, 64, 60, ArcMode.AUTO));
        // With a clear path, AUTO picks the flat solution.
        assertEquals(flat, mount.getPitchOffset(0), 0.05);

        // A wall across the flat arc. Closer in there is no high arc under 60°, and the flat one hits the wall.
        for (int x = 5; x <= 11; x++) for (int y = 64; y < 80; y++) h.level.setBlock(new BlockPos(x, y, 30), Blocks.STONE.defaultBlockState(), 3);
        // At z 40 the flat arc meets the wall and no high arc is under 60, so the solve fails with
        // FLAT_BLOCKED.
        node.aimAt(8, 64, 40, ArcMode.AUTO);
        h.tick(2);
        assertFalse(node.isSolvable());
        assertEquals(ArcFail.FLAT_BLOCKED, node.getArcFail());
        // At 60 AUTO takes the high arc, and the shot clears the wall onto the target.
        node.aimAt(8, 64, 60, ArcMode.AUTO);
        h.tick();
        assertEquals(NODE + "arc.auto_high", node.getArcNoteKey());
        // Laying again runs the ticks until the high arc is reached.
        assertTrue(aim(node, 8, 64, 60, ArcMode.AUTO));
        assertEquals(high, mount.getPitchOffset(0), 0.05);
        assertTrue(node.fire());
        Vec3 hit = landing();
        // The shell must land within 1.5 of z 60 and within 0.5 of ground level.
        assertEquals(60, hit.z, 1.5);
        assertEquals(64, hit.y, 0.5);
    }

    @Test
    void unreachableTargetsAreDiagnosed() {
        FireControlNodeBlockEntity node = b.cannon(8, 1);
        h.tick(2);
        // At this range the high arc would need more than 62 degrees. That elevation is note A and
        // the 60-degree cap is note B, and both go into the message with A rounded.
        node.aimAt(8, 64, 30, ArcMode.HIGH);
        h.tick(2);
        assertEquals(ArcFail.HIGH_OUTSIDE, node.getArcFail());
        assertEquals(60, node.getArcNoteB());
        assertTrue(node.getArcNoteA() > 62);
        assertTrue(goggles(node).contains(tr(NODE + "arc.high_outside",
                String.valueOf(Math.round(node.getArcNoteA())), "60")));

        // Far below and close: every elevation within the limits carries the shell past it.
        node.aimAt(8, 30, 20, ArcMode.AUTO);
        h.tick(2);
        assertEquals(ArcFail.TOO_CLOSE, node.getArcFail());
        assertTrue(node.getArcNoteA() > 20);

        // z 200 lies beyond the probed range, so no arc exists at all.
        node.aimAt(8, 64, 200, ArcMode.AUTO);
        h.tick(2);
        assertFalse(node.isSolvable());
        assertEquals(ArcFail.OUT_OF_RANGE, node.getArcFail());
        assertTrue(goggles(node).contains(tr(NODE + "no_solution")));
        // Forty more ticks show the barrel still unmoved.
        h.tick(40);
        assertEquals(0, node.cannon().getPitchOffset(0), 1e-6); // never laid on an unsolvable target
    }

    @Test
    void slewRateIsLimitedByRpm() {
        // The first node keeps its 64 rpm, the second is slowed to 4, and the third is stopped.
        FireControlNodeBlockEntity fast = b.cannon(0, 2), slow = b.cannon(3, 2), still = b.cannon(6, 2);
        slow.setSpeed(4);
        still.setSpeed(0);
        h.tick(2);
        FireControlNodeBlockEntity[] nodes = {fast, slow, still};
        // maxStep holds the largest per-tick change of yaw or pitch for each node; aimedAt holds
        // the first tick it was aimed, or -1 until then.
        float[] maxStep = new float[3];
        int[] aimedAt = {-1, -1, -1};
        for (FireControlNodeBlockEntity n : nodes) n.aimAt(-40, 64, 45, ArcMode.AUTO);
        for (int t = 0; t < 200; t++) {
            // The offsets are captured before each tick, so the difference after it is one tick's
            // step.
            float[] yaw = new float[3], pitch = new float[3];
            for (int i = 0; i < 3; i++) {
                yaw[i] = nodes[i].cannon().getYawOffset(0);
                pitch[i] = nodes[i].cannon().getPitchOffset(0);
            }
            h.tick();
            for (int i = 0; i < 3; i++) {
                CannonMountBlockEntity m = nodes[i].cannon();
                maxStep[i] = Math.max(maxStep[i], Math.max(Math.abs(m.getYawOffset(0) - yaw[i]),
                        Math.abs(m.getPitchOffset(0) - pitch[i])));
                if (aimedAt[i] < 0 && nodes[i].isAimed()) aimedAt[i] = t;
            }
        }
        // 64 rpm times 0.015 gives 0.96 degrees per tick.
        assertEquals(64 * 0.015f, maxStep[0], 1e-3); // |rpm| · 0.015 °/tick
        // 4 rpm would give only 0.06 degrees, below the floor, so the floor of 0.3 applies.
        assertEquals(0.3f, maxStep[1], 1e-3);         // the floor for slow shafts
        assertEquals(0, maxStep[2]);                   // no rotation, no laying
        // The fast node needs more than 30 ticks, and the slow one more than twice as long as the
        // fast one.
        assertTrue(aimedAt[0] > 30 && aimedAt[1] > 2 * aimedAt[0], aimedAt[0] + " / " + aimedAt[1]);
        assertFalse(still.isAimed());
    }

    @Test
    void fireLaunchesTheShellAndFlagsAnEmptyShot() {
        FireControlNodeBlockEntity node = b.cannon(8, 2);
        h.tick(2);
        // fire refuses before any target has been laid.
        assertFalse(node.fire());
        assertTrue(aim(node, 8, 64, 50, ArcMode.AUTO));
        assertTrue(node.fire());
        h.tick();
        assertEquals(1, shells().size());
        assertFalse(node.isLastFireFailed());
        Vec3 hit = landing();
        // The shell must land within 1.5 blocks of the target in both x and z.
        assertEquals(50, hit.z, 1.5);
        assertEquals(8, hit.x, 1.5);

        // Fired again before the next probe: the breech is empty, no shell leaves.
        assertTrue(node.fire());
        h.tick();
        assertEquals(1, shells().size());
        assertTrue(node.isLastFireFailed());
        // The empty-shot flag also reaches the client copy.
        assertTrue(h.<FireControlNodeBlockEntity>onClient(node.getBlockPos()).isLastFireFailed());

        // After 40 ticks the next probe finds the cannon empty: the node drops its aim, refuses to
        // fire and reports NOT_LOADED.
        h.tick(40);
        assertFalse(node.isAimed());
        assertFalse(node.fire());
        assertEquals(ArcFail.NOT_LOADED, node.getArcFail());
        assertTrue(goggles(node).contains(tr(NODE + "arc.not_loaded")));

        // After two charges and a shell are refilled, the next probe clears the flag and the node
        // can lay again.
        load(node, CBCBlocks.POWDER_CHARGE, CBCBlocks.POWDER_CHARGE, CBCBlocks.HE_SHELL);
        h.tick(40);
        assertFalse(node.isLastFireFailed());
        assertTrue(aim(node, 8, 64, 50, ArcMode.AUTO));
    }

    @Test
    void scheduledFireWaitsForItsTick() {
        FireControlNodeBlockEntity node = b.cannon(8, 2);
        h.tick(2);
        node.aimAt(8, 64, 50, ArcMode.AUTO);
        long now = h.level.getGameTime();
        assertFalse(node.scheduleFire(now + 10, now + 40, FireMode.SALVO)); // still laying
        assertTrue(aim(node, 8, 64, 50, ArcMode.AUTO));
        now = h.level.getGameTime();
        // Fire is set for 10 ticks ahead; 10 ticks at 20 per second is the 0.5 seconds the goggles
        // show.
        assertTrue(node.scheduleFire(now + 10, now + 40, FireMode.SALVO));
        assertTrue(goggles(node).stream().anyMatch(l -> l.endsWith(tr(NODE + "tot_waiting", "0.5"))));
        // Nothing leaves after 9 ticks, and exactly one shell appears on the tenth.
        h.tick(9);
        assertTrue(shells().isEmpty());
        h.tick();
        assertEquals(1, shells().size());
        // Once the shot goes, the pending tick is reset to 0.
        assertEquals(0, node.getPendingFireTick());
    }

    @Test
    void shellChunkStaysLoadedWhileTheShellFlies() {
        FireControlNodeBlockEntity node = b.cannon(8, 2);
        BlockPos target = new BlockPos(8, 64, 56);
        h.level.setChunkLoaded(0, 3, false); // z 48..63, where the shell comes down
        h.tick(2);
        assertTrue(aim(node, 8, 64, 56, ArcMode.AUTO));
        assertTrue(node.fire());
        // One tick lets the shell spawn before it is followed.
        h.tick();
        AbstractBigCannonProjectile shell = shells().get(0);
        boolean crossed = false;
        // The loop runs until the shell stops, or for at most 100 ticks.
        for (int t = 0; t < 100 && shell.getDeltaMovement().lengthSqr() > 0; t++) {
            h.tick();
            crossed |= shell.getZ() >= 48;
        }
        assertTrue(crossed);
        assertEquals(56, shell.getZ(), 1.5); // it flew on over the unloaded chunk and landed
        // The landing chunk is still loaded at the moment the shell stops.
        assertTrue(h.level.isLoaded(target));
        h.tick(5);
        assertFalse(h.level.isLoaded(target)); // released once the shell stopped
    }

    @Test
    void nbtRoundTripKeepsTargetArcModeMasterAndProbe() {
        FireControlNodeBlockEntity node = b.cannon(8, 1);
        h.tick(2);
        assertTrue(aim(node, 8, 64, 60, ArcMode.HIGH));
        // The master is set directly so the saved tag carries a master position.
        node.setMaster(Battery.COORDINATOR);
        var registries = h.level.registryAccess();
        CompoundTag tag = node.saveWithoutMetadata(registries);

        FireControlNodeBlockEntity fresh = new FireControlNodeBlockEntity(node.getBlockPos(), node.getBlockState());
        fresh.loadWithComponents(tag, registries);
        // Saving the loaded copy must give an identical tag.
        assertEquals(tag, fresh.saveWithoutMetadata(registries));
        assertEquals(Battery.COORDINATOR, fresh.getMasterPos());
        assertTrue(fresh.hasTarget());
        assertEquals(node.getTargetPitch(), fresh.getTargetPitch());
        assertEquals(node.getProbedMaxRange(), fresh.getProbedMaxRange());
        assertEquals(1, fresh.getProbedCharges());

        // Back in the world (as after a reload) it re-lays on the high arc of its saved target.
        h.level.setBlockEntity(fresh);
        // The barrel is lowered through the mount, so the copy must lay again; a pitch above 45
        // shows it chose the high arc.
        node.cannon().setPitch(0);
        for (int t = 0; t < 200 && !fresh.isAimed(); t++) h.tick();
        assertTrue(fresh.isAimed());
        assertTrue(node.cannon().getPitchOffset(0) > 45);

        // Breaking the block unlinks it.
        h.level.removeBlock(fresh.getBlockPos(), false);
        assertNull(h.level.getBlockEntity(fresh.getBlockPos()));
        // Removing the block clears both the mount link and the master on the entity.
        assertNull(fresh.getMountPos());
        assertNull(fresh.getMasterPos());
    }
}
