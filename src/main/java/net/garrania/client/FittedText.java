/*
 * Draws a text component in one line, shrinking it if it would overflow a horizontal span:
 * fitRight pins it against a right bound without passing a left limit, and fitCentered centres it
 * within a maximum width. Both combine the shrink factor with a caller scale, draw directly when
 * that product is near one, and otherwise scale through a pushed and popped pose.
 */
package net.garrania.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class FittedText {
    /**
     * Lowest shrink factor, so text wider than twice its span is drawn at half size and still
     * overflows.
     */
    private static final float MIN_SCALE = 0.5f;

    private FittedText() {}

    public static void fitRight(GuiGraphics guiGraphics, Component text, int desiredLeft, int maxRight, int minLeft, int y, int color, boolean shadow, float baseScale) {
        Font font = Minecraft.getInstance().font;
        int width = font.width(text);
        // Shifts left so the text ends at maxRight, but never right of desiredLeft nor left of
        // minLeft; e.g. desiredLeft 10, maxRight 100, minLeft 0, width 120 gives left 0, available
        // 100, shrink about 0.83.
        int left = Math.max(minLeft, Math.min(desiredLeft, maxRight - width));
        float shrink = 1.0f;
        int available = maxRight - left;
        if (available < width) {
            shrink = Math.max(MIN_SCALE, (float) available / width);
        }
        float scale = baseScale * shrink;
        if (scale >= 0.999f) {
            guiGraphics.drawString(font, text, left, y, color, shadow);
            return;
        }
        PoseStack poseStack = guiGraphics.pose();
        poseStack.pushPose();
        // Translating before scaling makes the text scale about its anchor point instead of the
        // screen origin.
        poseStack.translate(left, y, 0);
        poseStack.scale(scale, scale, 1f);
        guiGraphics.drawString(font, text, 0, 0, color, shadow);
        poseStack.popPose();
    }

    public static void fitRight(GuiGraphics guiGraphics, Component text, int desiredLeft, int maxRight, int minLeft, int y, int color, boolean shadow) {
        fitRight(guiGraphics, text, desiredLeft, maxRight, minLeft, y, color, shadow, 1.0f);
    }

    public static void fitCentered(GuiGraphics guiGraphics, Component text, int centerX, int y, int maxWidth, int color, boolean shadow, float baseScale) {
        Font font = Minecraft.getInstance().font;
        int width = font.width(text);
        float shrink = width > maxWidth ? Math.max(MIN_SCALE, (float) maxWidth / width) : 1.0f;
        float scale = baseScale * shrink;
        if (scale >= 0.999f) {
            guiGraphics.drawString(font, text, centerX - width / 2, y, color, shadow);
            return;
        }
        PoseStack poseStack = guiGraphics.pose();
        poseStack.pushPose();
        poseStack.translate(centerX, y, 0);
        poseStack.scale(scale, scale, 1f);
        // The offset is in unscaled units, so after scaling it spans half the drawn width and
        // keeps the text centred on centerX.
        guiGraphics.drawString(font, text, -width / 2, 0, color, shadow);
        poseStack.popPose();
    }
}
