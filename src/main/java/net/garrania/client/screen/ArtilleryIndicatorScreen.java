/*
 * Client screen for the artillery indicator held in the main hand. It keeps no copy of the item's
 * data: each frame it reads the bound computer position and the mirrored arc mode, fire mode,
 * parameter and cannon count from the held stack. From these it labels and enables three well
 * buttons and draws a trajectory chart for FLAT or HIGH. A click on a well sends a
 * ComputerActionC2SPacket cycle command for the bound position to the server. The screen closes on
 * the Done button or the indicator key, or on the next tick once the main hand no longer holds the
 * item.
 */
package net.garrania.client.screen;

import com.mojang.blaze3d.vertex.PoseStack;

import net.garrania.GarraNia;
import net.garrania.ballistic.ArcMode;
import net.garrania.ballistic.FireMode;
import net.garrania.client.FittedText;
import net.garrania.client.ModKeyMappings;
import net.garrania.item.ArtilleryIndicatorItem;
import net.garrania.net.ComputerActionC2SPacket;
import net.garrania.registry.ModItems;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

@OnlyIn(Dist.CLIENT)
public class ArtilleryIndicatorScreen extends Screen {
    /**
     * A 256×256 sheet: the panel sits at (0,0) in a W×H area, and the button and chart sprites sit
     * to its right starting at u = 177.
     */
    private static final ResourceLocation PANEL =
            GarraNia.id("textures/gui/indicator.png");

    private static final int TEX = 256;
    private static final int W = 176;
    private static final int H = 84;

    /**
     * The Done sprites are at v 0 and 16 and the well sprites at v 80 and 96, all 48×15, with the
     * hover variant below the normal one.
     */
    private static final int BTN_U = 177;
    private static final int DONE_V = 0;
    private static final int DONE_V_HOVER = 16;
    private static final int WELL_TEX_V = 80;
    private static final int WELL_TEX_V_HOVER = 96;
    private static final int BTN_TEX_W = 48;
    private static final int BTN_TEX_H = 15;

    private static final int CHART_U = 177;
    private static final int CHART_V_HIGH = 33;
    /**
     * FLAT's sprite is 14 pixels tall and HIGH's, at v 33, is 28.
     */
    private static final int CHART_V_FLAT = 62;
    private static final int CHART_W = 61;
    private static final int CHART_HIGH_H = 28;
    private static final int CHART_FLAT_H = 14;

    private static final int WELL_X = 8;
    private static final int WELL_W = 80;
    private static final int WELL_H = BTN_TEX_H;

    // Scale for control-well labels.
    private static final float LABEL_SCALE = 0.8f;
    /**
     * Top offsets of the three wells, indexed by the row passed to WellButton (0 arc, 1 fire, 2
     * parameter).
     */
    private static final int[] WELL_Y = {20, 37, 54};

    private static final int CHART_X = 99;
    private static final int CHART_Y = 19;
    /**
     * The hover box uses this height for both charts, slightly taller than the 28-pixel HIGH
     * sprite.
     */
    private static final int CHART_HOVER_H = 30;

    private static final int DONE_X = 113;
    private static final int DONE_Y = 53;

    private static final int TITLE_COLOR = 0xFF404040;
    private static final int LABEL_COLOR = 0xFF404040;
    private static final int LABEL_DISABLED =    0xFF9A9A9A;

    /**
     * Set in init before the buttons are built, because the button constructors read these fields
     * for their positions.
     */
    private int leftPos;
    private int topPos;

    private Button arcButton;
    private Button fireButton;
    private Button paramButton;

    public ArtilleryIndicatorScreen() {
        super(Component.translatable("item.create_ballistics.artillery_indicator"));
    }

    /**
     * 手里拿着的校枪镜（主手物品），无则 null。
     */
    private @Nullable ItemStack held() {
        if (minecraft == null || minecraft.player == null) {
            return null;
        }
        ItemStack stack = minecraft.player.getMainHandItem();
        // Only the main hand counts, so an indicator held in the off hand yields null, and tick()
        // then closes the screen.
        return stack.is(ModItems.ARTILLERY_INDICATOR.get()) ? stack : null;
    }

    /**
     * 物品里叠印的绑定火控台位置；未绑定返回 null。
     */
    private @Nullable BlockPos computer() {
        ItemStack stack = held();
        return stack == null ? null : ArtilleryIndicatorItem.boundComputer(stack);
    }

    /** 叠印在枪镜上的炮击模式，缺省 SALVO。 */
    private FireMode fireMode() {
        ItemStack stack = held();
        FireMode mode = stack == null ? null : ArtilleryIndicatorItem.mirroredFireMode(stack);
        return mode == null ? FireMode.SALVO : mode;
    }

    /** 叠印在枪镜上的角度模式，缺省 AUTO。 */
    private ArcMode arcMode() {
        ItemStack stack = held();
        ArcMode mode = stack == null ? null : ArtilleryIndicatorItem.mirroredArcMode(stack);
        return mode == null ? ArcMode.AUTO : mode;
    }

    @Override
    protected void init() {
        // Centres the panel; for example, a screen width of 427 gives (427 − 176) / 2 = 125.
        leftPos = (width - W) / 2;
        topPos = (height - H) / 2;

        arcButton = addRenderableWidget(new WellButton(0, b -> send(ComputerActionC2SPacket.FIELD_CYCLE_ARC_MODE)));
        fireButton = addRenderableWidget(new WellButton(1, b -> send(ComputerActionC2SPacket.FIELD_CYCLE_FIRE_MODE)));
        // paramField() runs at click time, so the field sent follows the fire mode in effect when
        // the button is pressed.
        paramButton = addRenderableWidget(new WellButton(2, b -> send(paramField())));
        addRenderableWidget(new DoneButton());
    }

    /** 第三口按钮随当前模式切换字段（间隔 ↔ 半径）。 */
    private byte paramField() {
        return fireMode() == FireMode.COVERAGE
                ? ComputerActionC2SPacket.FIELD_CYCLE_COVERAGE_RADIUS
                : ComputerActionC2SPacket.FIELD_CYCLE_INTERVAL;
    }

    /**
     * 向绑定的火控台发送字段切换指令；未绑定则不发。
     */
    private void send(byte field) {
        // Reads the binding fresh from the held stack, so nothing is sent if the item has been
        // unbound since the screen opened.
        BlockPos computer = computer();
        if (computer != null) {
            PacketDistributor.sendToServer(
                    new ComputerActionC2SPacket(computer, field, 0.0, 0.0, 0.0, 0.0));
        }
    }

    /** 手没握着校枪镜即关闭界面。 */
    @Override
    public void tick() {
        super.tick();
        if (held() == null) {
            onClose();
        }
    }

    /** 每帧把枪镜叠印刷回钮文案。 */
    private void refreshButtons() {
        ItemStack stack = held();
        boolean bound = isBound();
        FireMode fire = fireMode();
        // With no stack the parameter falls back to 0, and the same value is passed for both
        // parameter arguments of fireParam.
        int param = stack == null ? 0 : ArtilleryIndicatorItem.mirroredParam(stack);
        arcButton.setMessage(ControlLabels.arcMode(arcMode()));
        // Unbound items leave the arc and fire buttons inactive, so they cannot be clicked even
        // though their labels still show the mirrored modes.
        arcButton.active = bound;
        fireButton.setMessage(ControlLabels.fireMode(fire));
        fireButton.active = bound;
        boolean hasParam = ControlLabels.hasParam(fire);
        paramButton.setMessage(ControlLabels.fireParam(fire, param, param));
        // The parameter well is hidden entirely for fire modes that ControlLabels reports as
        // having no parameter.
        paramButton.visible = hasParam;
        paramButton.active = hasParam && bound;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Called first in every frame so the labels and enabled states match the stack before
        // super.render draws the widgets.
        refreshButtons();
        // Blur first, then draw our panel on top; renderBackground is a no-op here.
        renderBlurredBackground(partialTick);
        graphics.blit(PANEL, leftPos, topPos, 0f, 0f, W, H, TEX, TEX);
        graphics.drawString(font, title, leftPos + 6, topPos + 6, TITLE_COLOR, false);
        // Widgets draw after the panel so they appear on top of it, and the chart and its tooltip
        // draw after the widgets.
        super.render(graphics, mouseX, mouseY, partialTick);
        drawChart(graphics, mouseX, mouseY);
        if (!isBound()) {
            // Since 88 is half of W, this centres the warning just below the panel.
            graphics.drawCenteredString(font,
                    Component.translatable("item.create_ballistics.artillery_indicator.unbound"),
                    leftPos + 88, topPos + H + 6, 0xFFFF5555);
        }
        // 绑定的火控台不足两门炮时，提示炮击模式需要两门。
        ItemStack hand = held();
        // Shown only when the item is bound and mirrors fewer than two cannons; it is fitted into
        // 160 pixels near the panel's bottom at the label scale.
        if (hand != null && ArtilleryIndicatorItem.boundComputer(hand) != null
                && ArtilleryIndicatorItem.mirroredCannonCount(hand) < 2) {
            FittedText.fitCentered(graphics,
                    Component.translatable("gui.create_ballistics.fire_mode_needs_two_hint"),
                    leftPos + 88, topPos + H - 12, 160, 0xFF9E2B2B,
                    false, LABEL_SCALE);
        }
    }

    private boolean isBound() {
        ItemStack stack = held();
        return stack != null && ArtilleryIndicatorItem.boundComputer(stack) != null;
    }

    private void drawNoShadowCentered(GuiGraphics graphics, Component text, int cx, int y, int color) {
        // Subtracts half the text width so cx is the centre; WellButton passes 0 because its pose
        // is already translated to the well's centre.
        graphics.drawString(font, text, cx - font.width(text) / 2, y, color, false);
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    private void drawChart(GuiGraphics graphics, int mouseX, int mouseY) {
        ArcMode arc = arcMode();
        if (arc == ArcMode.FLAT) {
            // FLAT is drawn CHART_FLAT_H lower, so its bottom (19 + 14 + 14 = 47) lines up with
            // HIGH's bottom (19 + 28 = 47).
            graphics.blit(PANEL, leftPos + CHART_X, topPos + CHART_Y + CHART_FLAT_H,
                    CHART_W, CHART_FLAT_H, CHART_U, CHART_V_FLAT, CHART_W, CHART_FLAT_H, TEX, TEX);
        } else if (arc == ArcMode.HIGH) {
            graphics.blit(PANEL, leftPos + CHART_X, topPos + CHART_Y,
                    CHART_W, CHART_HIGH_H, CHART_U, CHART_V_HIGH, CHART_W, CHART_HIGH_H, TEX, TEX);
        } else {
            // AUTO, and any mode other than FLAT or HIGH, draws neither a chart nor a tooltip.
            return;
        }
        // The bounds are inclusive, covering panel x 99 to 160 and y 19 to 49 for either chart.
        if (mouseX >= leftPos + CHART_X && mouseX <= leftPos + CHART_X + CHART_W
                && mouseY >= topPos + CHART_Y && mouseY <= topPos + CHART_Y + CHART_HOVER_H) {
            graphics.renderTooltip(font, Component.translatable(
                    arc == ArcMode.FLAT ? "gui.create_ballistics.chart.flat" : "gui.create_ballistics.chart.high"), mouseX, mouseY);
        }
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // The same key that opens the screen closes it, and returning true consumes the press.
        if (ModKeyMappings.OPEN_INDICATOR.matches(keyCode, scanCode)) {
            onClose();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a single-player world running while the screen is open.
        return false;
    }

    /** 关闭界面的底钮。 */
    private class DoneButton extends Button {
        DoneButton() {
            super(leftPos + DONE_X, topPos + DONE_Y, BTN_TEX_W, BTN_TEX_H,
                    Component.empty(), b -> onClose(), Button.DEFAULT_NARRATION);
        }

        @Override
        protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            // Has no inactive look; only the hover or focus state switches the sprite to v 16.
            graphics.blit(PANEL, getX(), getY(), getWidth(), getHeight(),
                    BTN_U, isHoveredOrFocused() ? DONE_V_HOVER : DONE_V, BTN_TEX_W, BTN_TEX_H, TEX, TEX);
        }
    }

    /** Control buttons drawn onto the panel's wells. */
    private class WellButton extends Button {
        WellButton(int row, OnPress onPress) {
            super(leftPos + WELL_X, topPos + WELL_Y[row], WELL_W, WELL_H,
                    Component.empty(), onPress, Button.DEFAULT_NARRATION);
        }

        @Override
        protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            // Requiring active means disabled wells never show the hover sprite.
            boolean hot = active && isHoveredOrFocused();
            // The 48×15 sprite region is stretched to the 80×15 widget.
            graphics.blit(PANEL, getX(), getY(), getWidth(), getHeight(),
                    BTN_U, hot ? WELL_TEX_V_HOVER : WELL_TEX_V, BTN_TEX_W, BTN_TEX_H, TEX, TEX);
            // Horizontally centered with the well, at a smaller scale.
            PoseStack pose = graphics.pose();
            pose.pushPose();
            // Moves the origin to the well's horizontal centre and (15 − 8) / 2 + 1 = 4.5 pixels
            // below its top; scaling after the translate shrinks the label around that point.
            pose.translate(getX() + getWidth() / 2f, getY() + (getHeight() - 8) / 2f + 1, 0f);
            pose.scale(LABEL_SCALE, LABEL_SCALE, 1f);
            // Inactive wells draw their label in the lighter grey.
            drawNoShadowCentered(graphics, getMessage(), 0, 0, active ? LABEL_COLOR : LABEL_DISABLED);
            pose.popPose();
        }
    }
}
