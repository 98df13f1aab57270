// Stand-in for Minecraft 1.21.1's net.minecraft.client.MouseHandler: cursor position set by the host.
package net.minecraft.client;

public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos, ypos, accumulatedDX, accumulatedDY;

    public MouseHandler(Minecraft minecraft) { this.minecraft = minecraft; }

    public double xpos() { return xpos; }

    public double ypos() { return ypos; }

    /** Host: moves the cursor; the movement accumulates until turnPlayer. */
    public void setPos(double x, double y) {
        accumulatedDX += x - xpos;
        accumulatedDY += y - ypos;
        xpos = x;
        ypos = y;
    }

    /** Turns the local player by the accumulated movement (default sensitivity 0.5 gives factor 1). */
    public void turnPlayer(double movementTime) {
        double d = 0.5 * 0.6 + 0.2, sensitivity = d * d * d * 8.0;
        double dx = accumulatedDX * sensitivity, dy = accumulatedDY * sensitivity;
        accumulatedDX = 0;
        accumulatedDY = 0;
        if (minecraft.player != null) minecraft.player.turn(dx, dy);
    }
}
