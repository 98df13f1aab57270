/*
 * Tests for the fire control coordinator block entity, each starting from a fresh Battery and the
 * Host that pairs a server level with its client. Most checks open the coordinator screen as the
 * local player, send action packets to the server, tick, and then read the rendered screen lines
 * or the state of the nodes. The other tests check which nodes a scan registers: range, other
 * owners, usability, and the limit of ten nearest. The last test checks that an NBT round trip
 * keeps the network, target, mode and outline.
 */
package net.garrania.block.entity;

import static net.garrania.net.CoordinatorActionC2SPacket.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import net.garrania.Battery;
import net.garrania.ballistic.ArcMode;
import net.garrania.client.screen.FireControlCoordinatorScreen;
import net.garrania.example.Host;
import net.garrania.net.CoordinatorActionC2SPacket;
import net.garrania.registry.ModBlocks;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import rbasamoyai.createbigcannons.index.CBCBlocks;
import rbasamoyai.createbigcannons.munitions.big_cannon.AbstractBigCannonProjectile;

class FireControlCoordinatorBlockEntityTest {
    /**
     * Every packet and every screen opened in this file is aimed at this one coordinator position.
     */
    private static final BlockPos C = Battery.COORDINATOR;

    /**
     * The action byte and three coordinates go to the server addressed to C; actions that take no
     * coordinates are sent with zeros.
     */
    private static void send(byte action, double x, double y, double z) {
        PacketDistributor.sendToServer(new CoordinatorActionC2SPacket(C, action, x, y, z));
    }

    /**
     * The block is used on the client copy, against its top face. The assertion fails unless the
     * coordinator screen opens, and its rendered text lines are returned.
     */
    private static List<String> openAndRender(Host h) {
        h.client.getBlockState(C).useWithoutItem(h.client, h.localPlayer, Host.hitTop(C));
        return h.render(assertInstanceOf(FireControlCoordinatorScreen.class, h.mc.screen));
    }

    @Test
    void statusScreenAndPacketsDriveTheNodes() {
        Battery b = new Battery();
        b.cannon(-20, 2);
        b.cannon(20, 2);
        b.network();
        Host h = b.host;
        List<String> shown = openAndRender(h);
        // master = the computer, nodes 2 / 10, none ready yet
        assertTrue(shown.containsAll(List.of("[0, 64, -10]", "2 / 10", "0 / 2")), shown::toString);
        // network() has linked every node to this coordinator as its master.
        for (FireControlNodeBlockEntity n : b.nodes) assertEquals(C, n.getMasterPos());

        // The mode is cycled before the target is set, so the lay runs in the new mode; after one
        // cycle the nodes are expected to report FLAT, as checked below.
        send(ACTION_CYCLE_MODE, 0, 0, 0);
        send(ACTION_SET_TARGET, -20, 64, 50);
        send(ACTION_LAY_ALL, 0, 0, 0);
        // Both nodes must finish laying before the screen is rendered again, which then shows the
        // new target and 2 of 2 ready.
        assertTrue(b.aimAll(400));
        shown = h.render(h.mc.screen);
        assertTrue(shown.containsAll(List.of("[-20, 64, 50]", "2 / 2")), shown::toString);
        List<Component> tip = new ArrayList<>();
        // The tooltip comes from the client copy of the first node, so a pass also shows that the
        // mode reached the client.
        h.<FireControlNodeBlockEntity>onClient(b.nodes.get(0).getBlockPos()).addToGoggleTooltip(tip, false);
        String flat = Component.translatable("block.create_ballistics.fire_control_node.arc.mode",
                Component.translatable(ArcMode.FLAT.langKey())).getString();
        assertTrue(tip.stream().anyMatch(t -> t.getString().contains(flat)), "cycled mode relayed to the nodes");

        send(ACTION_FIRE_ALL, 0, 0, 0);
        // Two ticks let the fire command take effect; exactly one projectile per cannon must be
        // within 100 blocks of the coordinator.
        h.tick(2);
        assertEquals(2, h.level.getEntitiesOfClass(AbstractBigCannonProjectile.class, new AABB(C).inflate(100)).size());

        h.localPlayer.setPos(0.5, 64, 40.5); // out of reach, the panel's commands are ignored
        // One tick lets the server see the new player position before the next packet arrives.
        h.tick();
        send(ACTION_SET_TARGET, 30, 64, 90);
        // The target stays where it was, so its Z is not the 90 just sent.
        assertNotEquals(90, b.coordinator.getTargetZ());
    }

    @Test
    void scanTakesOnlyFreeOperationalNodesInRangeAndReleasesDroppedOnes() {
        Battery b = new Battery();
        Host h = b.host;
        FireControlNodeBlockEntity edge = b.cannon(31, 2); // node (32, 64, 0): on the 32-block cube's face
        // This cannon and node lie beyond the scan range, so the node is never claimed and never
        // counted.
        h.cannon(new BlockPos(-34, 64, -6), Direction.SOUTH, 2, 4, 2, CBCBlocks.HE_SHELL);
        FireControlNodeBlockEntity far = h.placeTurning(new BlockPos(-33, 64, -6), ModBlocks.FIRE_CONTROL_NODE.get(), 64);
        // A node claimed first by another coordinator 46 blocks away.
        h.cannon(new BlockPos(10, 64, 20), Direction.SOUTH, 2, 4, 2, CBCBlocks.HE_SHELL);
        FireControlNodeBlockEntity taken = h.placeTurning(new BlockPos(11, 64, 20), ModBlocks.FIRE_CONTROL_NODE.get(), 64);
        // The second coordinator is placed and ticked before network(), so it claims the nearby
        // node first.
        BlockPos other = new BlockPos(0, 64, 40);
        h.placeTurning(other, ModBlocks.FIRE_CONTROL_COORDINATOR.get(), 64);
        BlockPos bare = new BlockPos(-5, 64, -6); // no cannon: unusable
        h.placeTurning(bare, ModBlocks.FIRE_CONTROL_NODE.get(), 64);
        // Two ticks let the other coordinator scan and take its node.
        h.tick(2);
        b.network();

        // Only the node on the range edge qualifies; the taken and bare nodes are counted
        // separately below, and the far node is not counted at all.
        assertEquals(List.of(edge.getBlockPos()), b.coordinator.getNodes());
        assertEquals(C, edge.getMasterPos());
        assertNull(far.getMasterPos());
        assertEquals(other, taken.getMasterPos());
        assertEquals(1, b.coordinator.getNearbyTakenCount());
        assertEquals(1, b.coordinator.getNearbyUnusableCount());

        edge.setSpeed(0); // loses power: dropped at the next scan and released
        h.tick(20);
        assertTrue(b.coordinator.getNodes().isEmpty());
        assertNull(edge.getMasterPos());
        List<String> shown = openAndRender(h);
        // After the edge node loses power, the unusable count is 2, the bare node plus the edge
        // node; 32 is the range passed with it.
        assertTrue(shown.contains(Component.translatable("gui.create_ballistics.nodes_unusable", 32, 2).getString()), shown::toString);

        // With both unusable nodes gone, only the taken node remains, so the screen switches to
        // the all-taken message with a count of 1.
        h.level.removeBlock(bare, false);
        h.level.removeBlock(edge.getBlockPos(), false);
        h.tick(20);
        shown = h.render(h.mc.screen);
        assertTrue(shown.contains(Component.translatable("gui.create_ballistics.nodes_all_taken", 32, 1).getString()), shown::toString);
    }

    @Test
    void registersAtMostTenNodesNearestFirst() {
        Battery b = new Battery();
        for (int x = -15; x <= 15; x += 3) b.cannon(x, 2); // 11 nodes; the last, (16, 64, 0), is the farthest
        b.network();
        BlockPos farthest = b.nodes.get(10).getBlockPos();
        // The cap is ten, so the eleventh and farthest node is neither listed nor given a master.
        assertEquals(10, b.coordinator.getNodeCount());
        assertFalse(b.coordinator.getNodes().contains(farthest));
        assertNull(b.nodes.get(10).getMasterPos());
    }

    @Test
    void saveAndLoadKeepsNetworkTargetModeAndOutline() {
        Battery b = new Battery();
        b.cannon(0, 2);
        b.network();
        FireControlCoordinatorBlockEntity c = b.coordinator;
        // Target, mode and outline are moved off their defaults so the round trip has something to
        // carry.
        c.setTarget(30, 64, 50);
        c.cycleMode();
        c.toggleRangeVisible();
        var reg = b.host.level.registryAccess();
        CompoundTag tag = c.saveWithoutMetadata(reg);
        // A new entity at the same position and state, filled only from the saved tag.
        var copy = new FireControlCoordinatorBlockEntity(C, c.getBlockState());
        copy.loadWithComponents(tag, reg);
        assertEquals(c.getNodes(), copy.getNodes());
        // The restored master is the computer, not the coordinator itself.
        assertEquals(Battery.COMPUTER, copy.getMasterPos());
        assertEquals(50, copy.getTargetZ());
        assertTrue(copy.hasTarget() && copy.isRangeVisible());
        // Saving the copy must give the same tag, so loading neither loses nor changes a field.
        assertEquals(tag, copy.saveWithoutMetadata(reg));
    }
}
