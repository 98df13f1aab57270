/*
 * Tests the fire-control computer on the Battery fixture, working it through its screen, through
 * network packets and through direct calls. The tests cover a typed target, salvo, rolling and
 * time-on-target firing, coverage spread, choosing coordinators nearest first, mode fallback with
 * one cannon, the reasons given when firing fails, and a save-and-load round trip.
 */
package net.garrania.block.entity;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.garrania.Battery;
import net.garrania.ballistic.FireMode;
import net.garrania.client.screen.FireControlComputerScreen;
import net.garrania.example.Host;
import net.garrania.net.ComputerActionC2SPacket;
import net.garrania.registry.ModBlocks;
import net.garrania.util.StageText;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import rbasamoyai.createbigcannons.munitions.big_cannon.AbstractBigCannonProjectile;

class FireControlComputerBlockEntityTest {
    private static final BlockPos PC = Battery.COMPUTER;

    /**
     * Resolves a gui.create_ballistics translation key to the text a player would see.
     */
    private static String tr(String key, Object... args) {
        return Component.translatable("gui.create_ballistics." + key, args).getString();
    }

    /** Two cannons 40 blocks apart, so their flights to (-20, 64, 50) differ. */
    private static Battery twoCannons() {
        Battery b = new Battery();
        b.cannon(-20, 2);
        b.cannon(20, 2);
        return b.network();
    }

    /**
     * Fire tick plus the rounded-up air time, the same sum that scheduleSalvo sets equal to its
     * landing tick.
     */
    private static long impact(FireControlNodeBlockEntity n) {
        return n.getPendingFireTick() + (long) Math.ceil(n.getSolutionAirTime());
    }

    @Test
    void typedTargetLaysTheBatteryAndFireButtonFiresASalvo() {
        Battery b = twoCannons();
        Host h = b.host;
        // After network() the computer has registered the single coordinator and the coordinator
        // names the computer as its master.
        assertEquals(List.of(Battery.COORDINATOR), b.computer.getCoordinators());
        assertEquals(PC, b.coordinator.getMasterPos());
        // The right-click is run on the client block state, which opens the computer screen on the
        // client side.
        h.client.getBlockState(PC).useWithoutItem(h.client, h.localPlayer, Host.hitTop(PC));
        var screen = assertInstanceOf(FireControlComputerScreen.class, h.mc.screen);
        var box = (AbstractWidget) screen.children().get(0);
        // Clicking the first child, the target box, focuses it so typed characters go into it.
        screen.mouseClicked(box.getX() + 1, box.getY() + 1, 0);
        for (char ch : "-20 64 50".toCharArray()) screen.charTyped(ch, 0);
        screen.keyPressed(GLFW.GLFW_KEY_ENTER, 0, 0);
        assertEquals(-20, b.computer.getTargetX());
        assertEquals(50, b.computer.getTargetZ());
        // Both cannons must be laid within 400 ticks.
        assertTrue(b.aimAll(400));

        List<String> shown = h.render(screen);
        // The screen shows the target, 2 of 2 cannons ready, and the ready stage.
        assertTrue(shown.containsAll(List.of("[-20, 64, 50]", "2 / 2", tr("stage_ready"))), shown::toString);
        List<Component> tip = new ArrayList<>();
        h.<FireControlComputerBlockEntity>onClient(PC).addToGoggleTooltip(tip, false);
        List<String> lines = tip.stream().map(Component::getString).toList();
        // The computer's tooltip states a range of 64, with the outline still off.
        assertTrue(lines.containsAll(List.of("  " + tr("stage_ready"),
                tr("range_hint", 64, tr("range_off")))), lines::toString);

        String fire = tr("btn_fire");
        // The fire button is found by its translated label, not by its position among the
        // children.
        var button = screen.children().stream().map(w -> (AbstractWidget) w)
                .filter(w -> w.getMessage().getString().equals(fire)).findFirst().orElseThrow();
        screen.mouseClicked(button.getX() + 1, button.getY() + 1, 0);
        // Two ticks let the fire packet be handled and the shells appear.
        h.tick(2);
        // One shell from each cannon must exist within 100 blocks of the computer.
        assertEquals(2, h.level.getEntitiesOfClass(AbstractBigCannonProjectile.class, new AABB(PC).inflate(100)).size());
        assertFalse(b.computer.hasTarget(), "a salvo fires at once and clears the target");
    }

    @Test
    void rollingSpacesImpactsAndTotLandsThemTogether() {
        Battery b = twoCannons();
        FireControlComputerBlockEntity c = b.computer;
        c.setFireMode(FireMode.ROLLING);
        // One cycle moves the rolling gap from 20 to 40 ticks.
        c.cycleRollingInterval(); // 20 -> 40 ticks
        c.setTarget(-20, 64, 50);
        assertTrue(b.aimAll(400));
        long ordered = b.host.level.getGameTime();
        // A successful order returns null, and the shots are only scheduled, not fired yet.
        assertNull(c.fireAll());
        for (FireControlNodeBlockEntity n : b.nodes) assertTrue(n.getPendingFireTick() > ordered, "fire tick already played");
        long first = impact(b.nodes.get(0)), second = impact(b.nodes.get(1));
        // Impacts are spaced by the 40-tick rolling gap.
        assertEquals(40, Math.abs(first - second));
        assertEquals(Math.max(first, second), c.getSalvoEndTick());
        // Clearing the target also cancels the scheduled rolling shots, so the time-on-target part
        // starts clean.
        c.clearTarget(); // cancels the barrage before any round leaves

        c.setFireMode(FireMode.TOT);
        c.setTarget(-20, 64, 50);
        assertTrue(b.aimAll(400));
        long now = b.host.level.getGameTime();
        assertNull(c.fireAll());
        // The cannons are 40 blocks apart, so their flight times differ and their fire ticks must
        // differ too.
        assertNotEquals(b.nodes.get(0).getPendingFireTick(), b.nodes.get(1).getPendingFireTick());
        for (FireControlNodeBlockEntity n : b.nodes) {
            assertTrue(n.getPendingFireTick() > now, "fire tick already played");
            // Every shell is timed to land on the computer's salvo end tick.
            assertEquals(c.getSalvoEndTick(), impact(n));
        }
        // The countdown is in seconds with one decimal; 50 ticks left would show as 2.5.
        assertEquals(tr("stage_tot", String.format(Locale.ROOT, "%.1f", (c.getSalvoEndTick() - now) / 20.0)),
                StageText.of(c, b.host.level).getString()); // the countdown outranks every other stage
        // Ticking one past the landing tick must clear the target.
        b.host.tick((int) (c.getSalvoEndTick() - now) + 1);
        assertFalse(c.hasTarget(), "target cleared once the salvo has landed");
    }

    @Test
    void coverageLaysEachCannonOnItsOwnPoint() {
        // Nine offset points within radius 20: the first at the centre, all within the radius, and
        // all distinct when rounded to hundredths.
        double[][] o = FireControlComputerBlockEntity.coverageOffsets(9, 20);
        assertArrayEquals(new double[] {0, 0}, o[0]);
        Set<String> distinct = new HashSet<>();
        for (double[] p : o) {
            assertTrue(Math.hypot(p[0], p[1]) <= 20 + 1e-9);
            distinct.add(Math.round(p[0] * 100) + "," + Math.round(p[1] * 100));
        }
        assertEquals(9, distinct.size());
        // A single cannon gets only the centre point.
        assertEquals(1, FireControlComputerBlockEntity.coverageOffsets(1, 20).length);

        Battery b = twoCannons();
        b.computer.setTarget(-20, 64, 50);
        b.computer.setFireMode(FireMode.COVERAGE);
        assertCentreAndRing(b);

        // A cannon that a stopped coordinator still lists and a second coordinator took counts once.
        b.coordinator.setSpeed(0);
        BlockPos np = b.nodes.get(0).getBlockPos();
        b.host.level.removeBlock(np, false);
        // A new node with no master replaces the old one, so a second coordinator is free to claim
        // it.
        b.nodes.set(0, b.host.placeTurning(np, ModBlocks.FIRE_CONTROL_NODE.get(), 64));
        b.host.placeTurning(new BlockPos(4, 64, -6), ModBlocks.FIRE_CONTROL_COORDINATOR.get(), 64);
        // 41 ticks give the coordinators two full 20-tick scan intervals to settle.
        b.host.tick(41);
        b.computer.setTarget(-20, 64, 50);
        // Even when two coordinators list it, the cannon still takes one point, so one lands at
        // the centre and one on the ring.
        assertCentreAndRing(b);
    }

    private static void assertCentreAndRing(Battery b) {
        // Reads each node's saved target and measures its distance from the aim point (-20, 50).
        List<Double> miss = new ArrayList<>();
        for (FireControlNodeBlockEntity n : b.nodes) {
            CompoundTag t = n.saveWithoutMetadata(b.host.level.registryAccess());
            miss.add(Math.hypot(t.getDouble("TargetX") + 20, t.getDouble("TargetZ") - 50));
        }
        miss.sort(null);
        // With two cannons, the nearer target is the centre and the other lies exactly on the
        // coverage radius.
        assertEquals(0, miss.get(0), 1e-9);
        assertEquals(b.computer.getCoverageRadius(), miss.get(1), 1e-9);
    }

    @Test
    void registersAtMostFourCoordinatorsNearestFirst() {
        Battery b = new Battery();
        List<FireControlCoordinatorBlockEntity> extra = new ArrayList<>();
        // Four more coordinators at x = 10, 20, 30 and 40 on the computer's row z = -10, so they
        // are 10 to 40 blocks away.
        for (int x = 10; x <= 40; x += 10) {
            extra.add(b.host.placeTurning(new BlockPos(x, 64, -10), ModBlocks.FIRE_CONTROL_COORDINATOR.get(), 64));
        }
        b.network(); // Battery.COORDINATOR is the nearest, (40, 64, -10) the farthest
        // The fixture coordinator, 4 blocks away, comes first; only four are registered, so the
        // one at x = 40 is left out.
        assertEquals(List.of(Battery.COORDINATOR, extra.get(0).getBlockPos(), extra.get(1).getBlockPos(),
                extra.get(2).getBlockPos()), b.computer.getCoordinators());
        assertNull(extra.get(3).getMasterPos());
    }

    @Test
    void twoCannonModesFallBackToSalvoWithOneCannon() {
        Battery b = twoCannons();
        FireControlComputerBlockEntity c = b.computer;
        // One cycle from the default mode gives time-on-target.
        c.cycleFireMode();
        assertEquals(FireMode.TOT, c.getFireMode());
        b.host.level.removeBlock(b.nodes.get(1).getBlockPos(), false);
        // 21 ticks pass the coordinator's 20-tick scan, which drops the removed node.
        b.host.tick(21);
        assertEquals(1, c.getCannonCount());
        assertEquals(FireMode.SALVO, c.getFireMode());
        // With one cannon, cycling skips every mode that needs two cannons and stays on SALVO.
        c.cycleFireMode(); // TOT, ROLLING and COVERAGE are skipped
        assertEquals(FireMode.SALVO, c.getFireMode());
    }

    @Test
    void fireButtonReportsWhyNothingFired() {
        Battery b = new Battery();
        b.cannon(0, 2);
        b.network();
        var messages = b.host.localPlayer.receivedMessages();
        // The fire action is sent as a packet to the computer's position, so each reason arrives
        // as a chat message.
        Runnable fire = () -> PacketDistributor.sendToServer(new ComputerActionC2SPacket(PC,
                ComputerActionC2SPacket.FIELD_FIRE_ALL, 0, 0, 0, 0));
        fire.run();
        assertEquals(tr("fire_notarget"), messages.get(messages.size() - 1).getString());
        b.computer.setTarget(0, 64, 60);
        // The target is set but the cannon is still being laid, so nothing is ready.
        fire.run(); // still laying
        assertEquals(tr("fire_nothing_ready"), messages.get(messages.size() - 1).getString());
        b.computer.setSpeed(0);
        fire.run();
        // With the speed at 0 the computer reports missing power.
        assertEquals(tr("fire_nopower"), messages.get(messages.size() - 1).getString());
    }

    @Test
    void saveAndLoadKeepsSettingsBindingAndNetwork() {
        Battery b = twoCannons();
        FireControlComputerBlockEntity c = b.computer;
        UUID indicator = UUID.randomUUID();
        c.claimIndicator(indicator);
        c.cycleArcMode();
        c.setFireMode(FireMode.COVERAGE);
        c.cycleCoverageRadius();
        c.cycleRollingInterval();
        c.toggleRangeVisible();
        c.setTarget(-20, 64, 50);
        var reg = b.host.level.registryAccess();
        CompoundTag tag = c.saveWithoutMetadata(reg);
        var copy = new FireControlComputerBlockEntity(PC, c.getBlockState());
        copy.loadWithComponents(tag, reg);
        // Saving the loaded copy must give the same tag, so every field round-trips.
        assertEquals(tag, copy.saveWithoutMetadata(reg));
        assertEquals(c.getCoordinators(), copy.getCoordinators());
        assertTrue(copy.isOwner(indicator) && copy.hasTarget() && copy.isRangeVisible());
        // One cycle sets the coverage radius to 20.
        assertEquals(20, copy.getCoverageRadius());
        assertEquals(FireMode.COVERAGE, copy.getFireMode());

        // An interval that is not one of the known gaps falls back to 20 ticks on load.
        tag.putInt("RollingInterval", 7); // not a known gap: falls back to the default
        copy.loadWithComponents(tag, reg);
        assertEquals(20, copy.getRollingIntervalTicks());
    }
}
