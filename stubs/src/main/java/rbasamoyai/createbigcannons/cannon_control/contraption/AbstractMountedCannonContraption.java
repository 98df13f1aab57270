// Stand-in for CBC 5's rbasamoyai.createbigcannons.cannon_control.contraption.AbstractMountedCannonContraption: a mounted cannon.
package rbasamoyai.createbigcannons.cannon_control.contraption;

import com.simibubi.create.content.contraptions.Contraption;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import rbasamoyai.createbigcannons.cannon_control.cannon_mount.CannonMountBlockEntity;

public abstract class AbstractMountedCannonContraption extends Contraption {
    protected Direction initialOrientation;
    protected BlockPos startPos;

    /** The bore's direction in local coordinates (the direction it was built in). */
    public Direction initialOrientation() { return initialOrientation; }

    /** Local position of the first cannon block after the breech. */
    public BlockPos getStartPos() { return startPos; }

    public abstract void onRedstoneUpdate(ServerLevel level, PitchOrientedContraptionEntity entity, boolean togglePower, int firePower,
                                          CannonMountBlockEntity controller);
}
