// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.vertex.PoseStack: a stack of joml matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() { stack.push(new Pose(new Matrix4f())); }

    public void pushPose() { stack.push(new Pose(new Matrix4f(last().pose))); }

    public void popPose() { stack.pop(); }

    public Pose last() { return stack.peek(); }

    public void translate(double x, double y, double z) { last().pose.translate((float) x, (float) y, (float) z); }

    public void scale(float x, float y, float z) { last().pose.scale(x, y, z); }

    public void rotateAround(Quaternionf rotation, float x, float y, float z) { last().pose.rotateAround(rotation, x, y, z); }

    /**
     * Unlike Minecraft's Pose, no normal matrix is kept, so scale and rotations touch only the
     * position matrix.
     */
    public static final class Pose {
        private final Matrix4f pose;

        Pose(Matrix4f pose) { this.pose = pose; }

        public Matrix4f pose() { return pose; }
    }
}
