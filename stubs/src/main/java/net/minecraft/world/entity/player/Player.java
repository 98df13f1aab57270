// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.player.Player: inventory and hands, sneaking, messages,
// abilities and profile; tick() ticks every carried stack. Only the members create_ballistics uses, plus
// receivedMessages() for the host.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.ItemAbilities;

public abstract class Player extends LivingEntity {
    protected Inventory inventory = new Inventory(this);
    protected Abilities abilities = new Abilities();
    public AbstractContainerMenu containerMenu = new AbstractContainerMenu() {};
    private final GameProfile gameProfile;
    private final List<Component> messages = new ArrayList<>();

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.getId());
        setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        setYRot(yRot);
    }

    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }
    public GameProfile getGameProfile() { return gameProfile; }
    public boolean isSecondaryUseActive() { return isShiftKeyDown(); }
    @Override public Component getDisplayName() { return Component.literal(gameProfile.getName()); }
    @Override public float getEyeHeight() { return isShiftKeyDown() ? 1.27f : 1.62f; }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand.get(0);
    }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.OFF_HAND) inventory.offhand.set(0, stack);
        else if (inventory.selected >= 0 && inventory.selected < 9) inventory.items.set(inventory.selected, stack);
    }

    /** Using a stack whose item can scope (NeoForge: ItemAbilities.SPYGLASS_SCOPE). */
    public boolean isScoping() {
        return isUsingItem() && getUseItem().getItem().canPerformAction(getUseItem(), ItemAbilities.SPYGLASS_SCOPE);
    }

    /** Whether the block's cube lies within reach (4.5 blocks from the eyes) plus the given allowance. */
    public boolean canInteractWithBlock(BlockPos pos, double distance) {
        Vec3 eye = getEyePosition();
        double dx = Math.max(0, Math.max(pos.getX() - eye.x, eye.x - pos.getX() - 1));
        double dy = Math.max(0, Math.max(pos.getY() - eye.y, eye.y - pos.getY() - 1));
        double dz = Math.max(0, Math.max(pos.getZ() - eye.z, eye.z - pos.getZ() - 1));
        // Reach is fixed at 4.5 blocks, whereas the real Player reads its block interaction range
        // attribute, so creative or modified reach is not honoured here.
        double reach = 4.5 + distance;
        return dx * dx + dy * dy + dz * dz < reach * reach;
    }

    /**
     * Each message is recorded for the host, whereas the real Player's method does nothing and
     * leaves showing the message to its subclasses.
     */
    public void displayClientMessage(Component message, boolean overlay) { messages.add(message); }

    /** Host: every message shown to this player, oldest first. */
    public List<Component> receivedMessages() { return messages; }

    @Override
    public void tick() {
        super.tick();
        for (int i = 0; i < inventory.items.size(); i++) tickStack(inventory.items.get(i), i, i == inventory.selected);
        tickStack(inventory.offhand.get(0), 0, false);
    }

    private void tickStack(ItemStack stack, int slot, boolean selected) {
        if (!stack.isEmpty()) stack.getItem().inventoryTick(stack, level(), this, slot, selected);
    }
}
