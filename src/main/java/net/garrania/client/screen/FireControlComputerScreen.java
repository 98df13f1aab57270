package net.garrania.client.screen;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.garrania.GarraNia;
import net.garrania.ballistic.FireMode;
import net.garrania.block.entity.FireControlComputerBlockEntity;
import net.garrania.block.entity.FireControlCoordinatorBlockEntity;
import net.garrania.net.ComputerActionC2SPacket;
import net.garrania.util.PosDisplay;
import net.garrania.util.StageText;
import net.garrania.util.Texts;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

/**
 * The Create Ballistics Fire Control Computer panel.
 */
public class FireControlComputerScreen extends Screen {
    private static final ResourceLocation PANEL = GarraNia.id("textures/gui/panel/computer.png");
    public static final int W = 560, H = 300;
    /** The whole panel is scaled on render so the text is comfortable to read. */
    public static final float TEXT_SCALE = 1.15F;

    public static final int LINE_H = 12;  // panel-local row spacing

    private static final int INPUT_X = 16, INPUT_Y = 222, INPUT_W = 360, INPUT_H = 22;
    private static final int BTN_H = 22;
    private static final int BTN_COMMIT_X = 384, BTN_COMMIT_Y = 222, BTN_COMMIT_W = 160;
    private static final int BTN_ROW2_Y = 248;
    private static final int BTN_CLEAR_X = 16, BTN_CLEAR_W = 110;      // Clear target
    private static final int BTN_ARC_X = 132, BTN_ARC_W = 132;         // Switch targeting mode
    private static final int BTN_FIRE_MODE_X = 272, BTN_FIRE_MODE_W = 132; // Fire mode
    private static final int BTN_PARAM_X = 412, BTN_PARAM_W = 132;     // Stage parameter (only some modes)
    private static final int BTN_FIRE_X = 16, BTN_FIRE_Y = 274, BTN_FIRE_W = 528; // Fire, across the bottom

    private static final int Y_TITLE = 12;        // Fire Control Computer
    private static final int Y_NET = 36;          // Coordinators
    private static final int Y_COORD_LIST = 48;   // Coordinator list rows
    private static final int Y_NET2 = 72;         // Nodes / Ready
    private static final int Y_UNREACH_HEAD = 84;  // Unreachable header
    private static final int Y_UNREACH_FIRST = 96;  // first unreachable line
    private static final int Y_UNREACH_SLOTS = 4;   // maximum number of unreachable lines
    private static final int Y_TARGET = 156;      // Target
    private static final int Y_STAGE = 168;       // Stage

    private static final int TITLE = 0xFFFFD75E;
    private static final int VALUE = 0xFFF2F2F2;
    private static final int MUTED = 0xFFA8A8B4;
    private static final int BAD = 0xFFFF7A7A;
    private static final int GOOD = 0xFF7CFF7C;
    private static final int WARN = 0xFFFFC46B;

    private final BlockPos pos;
    private FireControlComputerBlockEntity be;
    private EditBox coordinate;
    private PanelButton fireButton;
    private PanelButton arcButton;
    private PanelButton fireModeButton;
    private PanelButton paramButton;
    private int originX, originY;

    public FireControlComputerScreen(BlockPos pos) {
        super(Component.translatable("block.create_ballistics.fire_control_computer"));
        this.pos = pos;
    }

    private int px(int x) { return originX + x; }

    private int py(int y) { return originY + y; }

    @Override
    protected void init() {
        super.init();
        // init() runs again when the window is resized, so the panel origin and every widget
        // position are recomputed from the new size.
        originX = (width - W) / 2;
        originY = (height - H) / 2;
        // The block entity is looked up only once, here. It stays null if the block at pos is not
        // a computer, and every later use checks for that.
        if (minecraft != null && minecraft.level != null
                && minecraft.level.getBlockEntity(pos) instanceof FireControlComputerBlockEntity computer) {
            be = computer;
        }
        // The box is 8 px tall and centred in the 22 px input slot: 222 + (22 − 8) / 2 = 229. It
        // is drawn without a border because the panel texture supplies the frame.
        coordinate = new EditBox(font, px(INPUT_X + 4), py(INPUT_Y + (INPUT_H - 8) / 2), INPUT_W - 8, 8,
                Component.translatable("gui.create_ballistics.coord_hint"));
        coordinate.setBordered(false);
        coordinate.setMaxLength(64);
        coordinate.setHint(Component.translatable("gui.create_ballistics.coord_hint"));
        if (be != null && be.hasTarget()) {
            // Locale.ROOT keeps plain ASCII digits so parseCoordinate can read the prefilled value
            // back; %.0f rounds a fractional target to whole blocks.
            coordinate.setValue(String.format(Locale.ROOT, "%.0f %.0f %.0f",
                    be.getTargetX(), be.getTargetY(), be.getTargetZ()));
        }
        addRenderableWidget(coordinate);

        addRenderableWidget(new PanelButton(px(BTN_COMMIT_X), py(BTN_COMMIT_Y), BTN_COMMIT_W, BTN_H,
                Component.translatable("gui.create_ballistics.btn_commit"), btn -> commit()));
        // Fire button across the bottom; enabled only while a target is set and nodes are ready.
        fireButton = new PanelButton(px(BTN_FIRE_X), py(BTN_FIRE_Y), BTN_FIRE_W, BTN_H,
                Component.translatable("gui.create_ballistics.btn_fire"),
                btn -> send(ComputerActionC2SPacket.FIELD_FIRE_ALL, 0, 0, 0, 0));
        addRenderableWidget(fireButton);
        addRenderableWidget(new PanelButton(px(BTN_CLEAR_X), py(BTN_ROW2_Y), BTN_CLEAR_W, BTN_H,
                Component.translatable("gui.create_ballistics.btn_clear"), btn -> clearTarget()));
        arcButton = new PanelButton(px(BTN_ARC_X), py(BTN_ROW2_Y), BTN_ARC_W, BTN_H,
                arcLabel(), btn -> send(ComputerActionC2SPacket.FIELD_CYCLE_ARC_MODE, 0, 0, 0, 0));
        addRenderableWidget(arcButton);
        // Fire mode button: cycles the fire mode on the server.
        fireModeButton = new PanelButton(px(BTN_FIRE_MODE_X), py(BTN_ROW2_Y), BTN_FIRE_MODE_W, BTN_H,
                fireModeLabel(), btn -> send(ComputerActionC2SPacket.FIELD_CYCLE_FIRE_MODE, 0, 0, 0, 0));
        addRenderableWidget(fireModeButton);
        // Stage parameter (interval / radius). Only the modes that have a parameter appear.
        paramButton = new PanelButton(px(BTN_PARAM_X), py(BTN_ROW2_Y), BTN_PARAM_W, BTN_H,
                paramLabel(), btn -> cycleParam());
        addRenderableWidget(paramButton);
    }

    /** The display of the stage parameter button (empty when there is no block entity). */
    private Component paramLabel() {
        if (be == null) return Component.empty();
        return ControlLabels.fireParam(be.getFireMode(),
                be.getRollingIntervalTicks(), be.getCoverageRadius());
    }

    /** Cycle the stage parameter of the current mode (the packet values are decided on the server side). */
    private void cycleParam() {
        if (be == null) return;
        // When the mode has no parameter, the button is hidden and inactive, so the default branch
        // is not reached from a click.
        byte field = switch (be.getFireMode()) {
            case ROLLING -> ComputerActionC2SPacket.FIELD_CYCLE_INTERVAL;
            case COVERAGE -> ComputerActionC2SPacket.FIELD_CYCLE_COVERAGE_RADIUS;
            default -> ComputerActionC2SPacket.FIELD_CYCLE_INTERVAL;
        };
        send(field, 0, 0, 0, 0);
    }

    private Component fireModeLabel() {
        return ControlLabels.fireMode(be == null ? null : be.getFireMode());
    }

    private Component arcLabel() {
        return ControlLabels.arcMode(be == null ? null : be.getArcMode());
    }

    private void clearTarget() {
        coordinate.setValue("");
        send(ComputerActionC2SPacket.FIELD_CLEAR_TARGET, 0, 0, 0, 0);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Enter is consumed here whatever has focus, so it never reaches the edit box or the
        // parent handler.
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) { commit(); return true; } // Enter/NumpadEnter = target transmission
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /** Target transmission: send the coordinates to the server, then the follow-up action. */
    private void commit() {
        double[] xyz = parseCoordinate(coordinate.getValue());
        if (xyz == null) return;
        // The two packets go out in this order so the lay request comes after the target it refers
        // to. Input that does not parse sends nothing and gives no message.
        send(ComputerActionC2SPacket.FIELD_TARGET, 0, xyz[0], xyz[1], xyz[2]);
        send(ComputerActionC2SPacket.FIELD_LAY_TARGET, 0, 0, 0, 0);
    }

    /** Parses coordinates (space/comma separated). */
    private static double[] parseCoordinate(String raw) {
        if (raw == null || raw.isBlank()) return null;
        // Splits on any run of commas and whitespace, so "100, 64 -20" gives three parts; trim()
        // stops a leading separator from producing an empty first part.
        String[] parts = raw.trim().split("[,\\s]+");
        // Parts after the third are ignored. Double.parseDouble also accepts forms such as "1e3",
        // "NaN" and "Infinity", and those are passed on as they are.
        if (parts.length < 3) return null;
        try {
            return new double[] {
                    Double.parseDouble(parts[0]), Double.parseDouble(parts[1]), Double.parseDouble(parts[2])
            };
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private void send(byte field, double value, double x, double y, double z) {
        PacketDistributor.sendToServer(new ComputerActionC2SPacket(pos, field, value, x, y, z));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Button states are refreshed before super.render so the widgets are drawn with this
        // frame's data.
        refreshFireButton(); // Change the availability of buttons according to the node situation
        refreshArcButton();
        refreshFireModeButton();
        // The parent method is called directly because this class's own renderBackground draws
        // nothing.
        super.renderBackground(graphics, mouseX, mouseY, partialTick); // background first, the panel over it
        graphics.blit(PANEL, originX, originY, 0, 0, W, H, W, H);
        // Widgets are drawn in unscaled screen coordinates, so click hit-testing matches what is
        // shown. The scaled text is drawn after them, on top.
        super.render(graphics, mouseX, mouseY, partialTick); // editbox / button in literal coordinates
        // Scale only the labels and values with the pose scale (the response of the buttons is unchanged).
        graphics.pose().pushPose();
        // Translating before scaling makes renderValues work in panel-local coordinates divided by
        // TEXT_SCALE.
        graphics.pose().translate(originX, originY, 0);
        graphics.pose().scale(TEXT_SCALE, TEXT_SCALE, 1F);
        renderValues(graphics);
        graphics.pose().popPose();
    }

    /** Already drawn under the panel in {@link #render}. */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    /** The fire button is only enabled when a target is set and at least one node is ready. */
    private void refreshFireButton() {
        if (fireButton == null) return;
        fireButton.active = be != null && be.hasTarget() && be.getReadyCount() > 0;
    }

    /** Keep the label of the targeting button up to date; active while the block entity is present. */
    private void refreshArcButton() {
        if (arcButton == null) return;
        arcButton.setMessage(arcLabel());
        arcButton.active = be != null;
    }

    /** Keep the fire mode and stage parameter buttons up to date. */
    private void refreshFireModeButton() {
        if (fireModeButton == null) return;
        fireModeButton.setMessage(fireModeLabel());
        fireModeButton.active = be != null;
        if (paramButton != null) {
            // With no block entity, SALVO is used only to decide whether the parameter button is
            // shown.
            FireMode mode = be == null ? FireMode.SALVO : be.getFireMode();
            boolean has = ControlLabels.hasParam(mode);
            paramButton.setMessage(paramLabel()); // The label is a short string showing the value, so update it each frame
            paramButton.visible = has;            // Fire modes without a parameter do not show the button
            paramButton.active = has;
        }
    }

    /** Rescale panel-local y coordinates to the scaled text pose. */
    private static int at(int y) { return Math.round(y / TEXT_SCALE); }

    private void renderValues(GuiGraphics graphics) {
        // Same correction for the left margin: round(16 / 1.15) = 14, drawn at about 16.1 panel
        // pixels. Steps of LINE_H inside this method are scaled too, so 12 becomes 13.8 panel
        // pixels.
        int x = Math.round(16 / TEXT_SCALE);
        int y = at(Y_TITLE);
        graphics.drawString(font, title, x, y, TITLE);

        if (be == null) {
            graphics.drawString(font, Component.translatable("gui.create_ballistics.no_data"), x, at(Y_NET), BAD);
            return;
        }
        // Not enough rotation power: show a warning next to the title.
        if (!be.hasRotationPower()) {
            graphics.drawString(font,
                    Component.translatable("gui.create_ballistics.power_short_computer",
                            Texts.num("%.0f", Math.abs(be.getSpeed())), Texts.num("%.0f", be.requiredRpm())).getString(),
                    x + font.width(title) + 16, y, BAD);
        }

        y = at(Y_NET);
        // Number of coordinators. None gives the error color; at the limit gives the warning color plus an at-limit text.
        int coordinators = be.getCoordinatorCount();
        int coordMax = FireControlComputerBlockEntity.MAX_COORDINATORS;
        y = line(graphics, x, y, "gui.create_ballistics.coordinators", coordinators + " / " + coordMax,
                coordinators == 0 ? BAD : coordinators >= coordMax ? WARN : VALUE);
        if (coordinators >= coordMax) {
            String cPrefix = Component.translatable("gui.create_ballistics.coordinators").getString() + ": ";
            String cValue = coordinators + " / " + coordMax;
            // line() has already moved y down one row, so the at-limit text goes at y − LINE_H.
            // Its x is measured from the same prefix and value strings that line() drew, plus 6.
            graphics.drawString(font, Component.translatable("gui.create_ballistics.at_limit").getString(),
                    x + font.width(cPrefix) + font.width(cValue) + 6, y - LINE_H, WARN);
        }

        // List the linked coordinators, two per row. Coordinators that are not loaded on the client
        // are greyed out instead of being skipped.
        y = at(Y_COORD_LIST);
        List<BlockPos> coordList = be.getCoordinators();
        if (!coordList.isEmpty()) {
            int cx = x;
            int idx = 1, perRow = 0;
            for (BlockPos coordPos : coordList) {
                // A coordinator whose block entity is not loaded on the client is still listed,
                // greyed out, so the numbering keeps matching the linked list.
                FireControlCoordinatorBlockEntity coord = (minecraft == null || minecraft.level == null) ? null
                        : minecraft.level.getBlockEntity(coordPos) instanceof FireControlCoordinatorBlockEntity c ? c : null;
                BlockPos shown = PosDisplay.of(minecraft == null ? null : minecraft.level, coordPos);
                String cLine;
                int color;
                if (coord == null) {
                    cLine = Component.translatable("gui.create_ballistics.coordinator_unloaded",
                            idx, shown.getX(), shown.getY(), shown.getZ()).getString();
                    color = MUTED;
                } else {
                    cLine = Component.translatable("gui.create_ballistics.coordinator_entry",
                            idx, shown.getX(), shown.getY(), shown.getZ(),
                            coord.getNodeCount(), FireControlCoordinatorBlockEntity.MAX_NODES).getString();
                    color = coord.isOnline() ? VALUE : WARN;
                }
                graphics.drawString(font, cLine, cx, y, color);
                cx += font.width(cLine) + 12;
                idx++;
                // The entry numbers start at 1, and each entry moves the cursor right by its own
                // width plus 12.
                if (++perRow == 2) { // Two entries per row.
                    perRow = 0;
                    cx = x;
                    y += LINE_H;
                }
            }
            // Finishes a half-filled row. For example, three coordinators take two rows.
            if (perRow != 0) y += LINE_H;
        }
        int cannons = be.getCannonCount();
        int ready = be.getReadyCount();
        int unsolvable = be.getUnsolvableCount();
        y = at(Y_NET2); // Nodes / Ready on the same line
        String nodesLabel = Component.translatable("gui.create_ballistics.nodes").getString() + ": ";
        graphics.drawString(font, nodesLabel, x, y, MUTED);
        int cxs = x + font.width(nodesLabel);
        String cannonStr = String.valueOf(cannons);
        graphics.drawString(font, cannonStr, cxs, y, cannons == 0 ? BAD : VALUE);
        String readyLabel = "    " + Component.translatable("gui.create_ballistics.ready").getString() + ": ";
        cxs += font.width(cannonStr);
        graphics.drawString(font, readyLabel, cxs, y, MUTED);
        graphics.drawString(font, ready + " / " + cannons, cxs + font.width(readyLabel), y,
                cannons > 0 && ready == cannons ? GOOD : unsolvable > 0 ? WARN : MUTED);
        y += LINE_H;

        // Non-participating nodes per coordinator, up to Y_UNREACH_SLOTS lines.
        Map<Integer, Integer> unreachable = be.notParticipatingByCoordinator();
        if (!unreachable.isEmpty()) {
            y = at(Y_UNREACH_HEAD);
            graphics.drawString(font, Component.translatable("gui.create_ballistics.unreachable_header").getString(), x, y, BAD);
            y = at(Y_UNREACH_FIRST);
            int shown = 0;
            for (Map.Entry<Integer, Integer> e : unreachable.entrySet()) {
                // Entries beyond the fourth are dropped without notice, and which ones are shown
                // follows the map's iteration order.
                if (shown >= Y_UNREACH_SLOTS) break;
                graphics.drawString(font,
                        Component.translatable("gui.create_ballistics.unreachable_entry",
                                e.getKey(), e.getValue()).getString(), x, y, BAD);
                y += LINE_H;
                shown++;
            }
        }

        y = at(Y_TARGET); // Target / Indicator on the same line
        String tPrefix = Component.translatable("gui.create_ballistics.target").getString() + ": ";
        graphics.drawString(font, tPrefix, x, y, MUTED);
        int tx = x + font.width(tPrefix);
        String tText = be.hasTarget()
                ? String.format(Locale.ROOT, "[%.0f, %.0f, %.0f]", be.getTargetX(), be.getTargetY(), be.getTargetZ())
                : Component.translatable("gui.create_ballistics.no_target").getString();
        graphics.drawString(font, tText, tx, y, be.hasTarget() ? GOOD : BAD);
        // The indicator summary follows to the right on the same line.
        tx += font.width(tText) + 20;
        String iPrefix = Component.translatable("gui.create_ballistics.indicators").getString() + ": ";
        graphics.drawString(font, iPrefix, tx, y, MUTED);
        graphics.drawString(font, be.indicatorSummary().getString(), tx + font.width(iPrefix), y,
                be.hasIndicator() ? VALUE : MUTED);
        y += LINE_H;
        // Stage line below the target line.
        y = at(Y_STAGE);
        String stagePrefix = Component.translatable("gui.create_ballistics.stage").getString() + ": ";
        graphics.drawString(font, stagePrefix, x, y, MUTED);
        graphics.drawString(font, stageText().getString(), x + font.width(stagePrefix), y, stageColor());

        graphics.drawString(font, Component.translatable("gui.create_ballistics.coord_label").getString(),
                x, at(BTN_COMMIT_Y) - 10, MUTED);
        // Warn when there are not enough cannons for the fire modes.
        if (!be.hasEnoughCannonsForFireModes()) {
            Component warn = Component.translatable("gui.create_ballistics.fire_mode_needs_two_hint");
            // Centred on the scaled panel width; Math.max(0) keeps text wider than the panel from
            // starting left of the panel edge.
            graphics.drawString(font, warn, Math.max(0, (at(W) - font.width(warn)) / 2), at(211), WARN);
        }
    }

    /** The current fire stage text. */
    private Component stageText() {
        return StageText.of(be, minecraft == null ? null : minecraft.level);
    }

    /** The color of the current fire stage text. */
    private int stageColor() {
        return StageText.color(be, minecraft == null ? null : minecraft.level);
    }

    private int line(GuiGraphics graphics, int x, int y, String key, String value, int color) {
        String prefix = Component.translatable(key).getString() + ": ";
        graphics.drawString(font, prefix, x, y, MUTED);
        // A null value is shown as the "no target" text.
        if (value != null) graphics.drawString(font, value, x + font.width(prefix), y, color);
        else graphics.drawString(font, Component.translatable("gui.create_ballistics.no_target").getString(), x + font.width(prefix), y, color);
        return y + LINE_H;
    }

    @Override
    public boolean isPauseScreen() { return false; }
}
