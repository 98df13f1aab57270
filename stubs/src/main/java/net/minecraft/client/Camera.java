// Stand-in for Minecraft 1.21.1's net.minecraft.client.Camera: position and rotation, set up from an entity.
package net.minecraft.client;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private final Vector3f forwards = new Vector3f(0, 0, 1);
    private float partialTick;

    /** Places the camera at the entity's (interpolated) eye, looking along its rotation. */
    public void setup(BlockGetter level, Entity entity, boolean detached, boolean thirdPersonReverse, float partialTick) {
        // detached and thirdPersonReverse are ignored here, so the camera stays at the eye;
        // Minecraft moves a detached camera back from the entity.
        this.partialTick = partialTick;
        setRotation(Mth.lerp(partialTick, entity.yRotO, entity.getYRot()), Mth.lerp(partialTick, entity.xRotO, entity.getXRot()), 0);
        Vec3 eye = entity.getEyePosition(partialTick);
        setPosition(eye.x, eye.y, eye.z);
    }

    protected void setRotation(float yRot, float xRot, float roll) {
        double y = Math.toRadians(yRot), x = Math.toRadians(xRot);
        forwards.set(-Math.sin(y) * Math.cos(x), -Math.sin(x), Math.cos(y) * Math.cos(x));
    }

    protected void setPosition(double x, double y, double z) { position = new Vec3(x, y, z); }

    public Vec3 getPosition() { return position; }

    public Vector3f getLookVector() { return forwards; }

    public float getPartialTickTime() { return partialTick; }
}
