// Stand-in for Minecraft 1.21.1's net.minecraft.world.phys.shapes.CollisionContext: who is colliding (unused by the full-cube world).
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    static CollisionContext empty() { return Shapes.EMPTY_CONTEXT; }
}
