// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.context.BlockPlaceContext: where a block item places its
// block (the clicked block when it is replaceable, else the block next to the clicked face).
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos pos;
    private final boolean replaceClicked;

    public BlockPlaceContext(UseOnContext context) {
        super(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
        // Minecraft asks canBeReplaced; here anything not blocking motion is replaceable.
        replaceClicked = replaceable(super.getClickedPos());
        pos = replaceClicked ? super.getClickedPos() : super.getClickedPos().relative(getClickedFace());
    }

    /** Air and water (no collision) can be placed into. */
    private boolean replaceable(BlockPos p) { return !getLevel().getBlockState(p).blocksMotion(); }

    @Override public BlockPos getClickedPos() { return pos; }
    public boolean canPlace() { return replaceClicked || replaceable(pos); }

    /** The direction nearest to where the player looks (DOWN without a player). */
    public Direction getNearestLookingDirection() {
        Player player = getPlayer();
        if (player == null) return Direction.DOWN;
        var look = player.getLookAngle();
        return Direction.getNearest(look.x, look.y, look.z);
    }
}
