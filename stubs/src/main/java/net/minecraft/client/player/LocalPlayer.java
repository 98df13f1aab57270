// Stand-in for Minecraft 1.21.1's net.minecraft.client.player.LocalPlayer: the client copy of a ServerPlayer (same
// UUID, profile, Inventory and abilities). The host moves and turns it with setPos / setYRot / setXRot and drives
// sneaking through `input` (as real keys would); tick() posts MovementInputUpdateEvent first.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.common.NeoForge;

public class LocalPlayer extends Player {
    public Input input = new Input();

    public LocalPlayer(ClientLevel level, ServerPlayer server) {
        super(level, server.blockPosition(), server.getYRot(), server.getGameProfile());
        inventory = server.getInventory();
        abilities = server.getAbilities();
        setPos(server.position());
        setXRot(server.getXRot());
    }

    @Override public boolean isShiftKeyDown() { return input != null && input.shiftKeyDown; }

    public float getFieldOfViewModifier() { return isScoping() ? 0.1f : 1.0f; }

    @Override
    public void tick() {
        NeoForge.EVENT_BUS.post(new MovementInputUpdateEvent(this, input));
        super.tick();
    }
}
