// Stand-in for Minecraft 1.21.1's net.minecraft.server.level.ServerPlayer: the server side of the one client.
// Each tick it first takes its LocalPlayer's position, rotation, sneaking and item use (as movement / action packets
// would), and messages it is sent are shown to that LocalPlayer too.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import org.jetbrains.annotations.Nullable;

public class ServerPlayer extends Player {
    public final MinecraftServer server;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, BlockPos.ZERO, 0, profile);
        this.server = server;
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    /** The connected client's render distance in chunks; 2 (vanilla's default) while no client is connected. */
    public int requestedViewDistance() { return client() == null ? 2 : Minecraft.getInstance().options.renderDistance().get(); }

    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        super.displayClientMessage(message, overlay);
        LocalPlayer client = client();
        if (client != null) client.displayClientMessage(message, overlay);
    }

    @Override
    public void tick() {
        LocalPlayer client = client();
        if (client != null) {
            setPos(client.position());
            setYRot(client.getYRot());
            setXRot(client.getXRot());
            setShiftKeyDown(client.isShiftKeyDown());
            if (client.isUsingItem() && !isUsingItem()) startUsingItem(client.getUsedItemHand());
            else if (!client.isUsingItem() && isUsingItem()) releaseUsingItem();
        }
        super.tick();
    }

    /** Minecraft.getInstance().player when it is this player's client. */
    @Nullable
    private LocalPlayer client() {
        LocalPlayer player = Minecraft.getInstance().player;
        return player != null && player.getUUID().equals(getUUID()) ? player : null;
    }
}
