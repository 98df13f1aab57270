/*
 * Item that, when used on a block on the server, creates a drone in the space next to the clicked
 * face, turned to the player's yaw, and uses up one item unless the player can build instantly.
 */
package net.garrania.item;

import net.garrania.entity.DroneEntity;
import net.garrania.registry.ModEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * The drone as an item: used on a block it places a drone on the clicked face, facing the player.
 */
public class DroneItem extends Item {

    public DroneItem(final Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(final UseOnContext ctx) {
        final Level level = ctx.getLevel();
        // The client only reports success; the drone is spawned on the server.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        final DroneEntity drone = ModEntities.DRONE.get().create(level);
        // If create gives null, nothing is placed or consumed.
        if (drone == null) return InteractionResult.FAIL;
        final BlockPos at = ctx.getClickedPos().relative(ctx.getClickedFace());
        final Player player = ctx.getPlayer();
        // The drone is centred on the block in X and Z, but placed at the block's bottom in Y.
        drone.setPos(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
        if (player != null) drone.setYRot(player.getYRot());
        level.addFreshEntity(drone);
        // Creative players keep the item.
        if (player == null || !player.getAbilities().instabuild) ctx.getItemInHand().shrink(1);
        return InteractionResult.CONSUME;
    }
}
