/*
 * Sends ComputerActionC2SPacket through PacketDistributor.sendToServer against a Battery fixture.
 * It then checks the computer's target state and the last chat message the local player received.
 * Expected messages are built with Component.translatable from the same keys, so each assertion
 * compares resolved text. The first test covers which held indicator may send indicator fields,
 * and how a player out of reach can still clear the target. The second covers a command that
 * throws, an unknown field byte and a packet aimed at a position other than the computer's.
 */
package net.garrania.net;

import static net.garrania.net.ComputerActionC2SPacket.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.UUID;

import net.garrania.Battery;
import net.garrania.block.entity.FireControlCoordinatorBlockEntity;
import net.garrania.example.Host;
import net.garrania.registry.ModDataComponents;
import net.garrania.registry.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

class ComputerActionC2SPacketTest {
    /**
     * The third constructor argument is 0 in every packet these tests send.
     */
    private static void send(BlockPos pos, byte field, double x, double y, double z) {
        PacketDistributor.sendToServer(new ComputerActionC2SPacket(pos, field, 0, x, y, z));
    }

    /**
     * Gives an empty string when nothing was received, so an assertion then fails on a mismatch
     * instead of throwing on an empty list.
     */
    private static String last(Host h) {
        List<Component> m = h.localPlayer.receivedMessages();
        return m.isEmpty() ? "" : m.get(m.size() - 1).getString();
    }

    private static String tr(String key) {
        return Component.translatable(key).getString();
    }

    @Test
    void indicatorFieldsNeedTheOwningIndicatorInHand() {
        Battery b = new Battery().network();
        Host h = b.host;
        send(Battery.COMPUTER, FIELD_INDICATOR_TARGET, 5, 64, 40); // empty hand, unbound computer
        assertEquals(tr("item.create_ballistics.artillery_indicator.not_bound"), last(h));

        UUID id = UUID.randomUUID();
        ItemStack owner = new ItemStack(ModItems.ARTILLERY_INDICATOR.get());
        owner.set(ModDataComponents.INDICATOR_ID.get(), id);
        // The computer now belongs to id; owner carries that id, while the indicator held next
        // carries none.
        b.computer.claimIndicator(id);
        h.hold(new ItemStack(ModItems.ARTILLERY_INDICATOR.get())); // some other indicator
        for (byte field : new byte[] {FIELD_INDICATOR_TARGET, FIELD_INDICATOR_FIRE}) {
            // Cleared on each pass so last() reports this field's reply, not the previous
            // iteration's.
            h.localPlayer.receivedMessages().clear();
            send(Battery.COMPUTER, field, 5, 64, 40);
            assertEquals(tr("item.create_ballistics.artillery_indicator.taken"), last(h));
        }
        assertFalse(b.computer.hasTarget());

        h.hold(owner);
        send(Battery.COMPUTER, FIELD_INDICATOR_TARGET, 5, 64, 40);
        assertTrue(b.computer.hasTarget());
        // The packet's z of 40 became the target Z.
        assertEquals(40, b.computer.getTargetZ());

        // Out of reach, only the owning indicator bound to the computer commands it.
        h.localPlayer.setPos(0.5, 64, 40.5);
        h.tick();
        // From this distance, with owner not yet bound, the clear is refused and the target stays.
        send(Battery.COMPUTER, FIELD_CLEAR_TARGET, 0, 0, 0);
        assertTrue(b.computer.hasTarget());
        owner.set(ModDataComponents.BOUND_COMPUTER.get(), Battery.COMPUTER);
        send(Battery.COMPUTER, FIELD_CLEAR_TARGET, 0, 0, 0);
        assertFalse(b.computer.hasTarget());
    }

    @Test
    void badCommandsAreContainedAndOtherPositionsAnswerUnloaded() {
        Battery b = new Battery().network();
        Host h = b.host;
        // The registered coordinator breaks when told to clear its target.
        h.level.setBlockEntity(new FireControlCoordinatorBlockEntity(Battery.COORDINATOR, b.coordinator.getBlockState()) {
            @Override
            public void clearTarget() {
                throw new IllegalStateException("broken coordinator");
            }
        });
        send(Battery.COMPUTER, FIELD_CLEAR_TARGET, 0, 0, 0);
        assertEquals(tr("gui.create_ballistics.command_error"), last(h));
        h.tick(); // the server carries on

        h.localPlayer.receivedMessages().clear();
        // A field byte of 99 gets no reply and sets no target.
        send(Battery.COMPUTER, (byte) 99, 1, 2, 3);
        assertTrue(h.localPlayer.receivedMessages().isEmpty());
        assertFalse(b.computer.hasTarget());

        // The coordinator's position holds no computer, so the packet is answered with
        // computer_unloaded.
        send(Battery.COORDINATOR, FIELD_FIRE_ALL, 0, 0, 0);
        assertEquals(tr("gui.create_ballistics.computer_unloaded"), last(h));
    }
}
