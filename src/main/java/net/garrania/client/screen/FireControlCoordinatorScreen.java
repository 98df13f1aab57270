/*
 * Shows a read-only status panel for the fire-control coordinator block at a given position:
 * network master, rotation power, node count and readiness, target, and one row per node. `init`
 * centres a fixed 560×300 textured panel in the window and looks up the block entity once.
 * `render` draws the vanilla background, the panel and the widgets, then shifts the pose to the
 * panel corner so that `renderValues` can work in panel pixels. `renderValues` moves a `y` cursor
 * down the panel. The `line` helper draws a label and value and returns the next `y`, so each
 * section starts where the previous one ended.
 */
package net.garrania.client.screen;

import java.util.List;
import java.util.Locale;

import net.garrania.GarraNia;
import net.garrania.ballistic.FireMode;
import net.garrania.block.entity.FireControlCoordinatorBlockEntity;
import net.garrania.block.entity.FireControlNodeBlockEntity;
import net.garrania.util.PosDisplay;
import net.garrania.util.Texts;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/**
 * Сводная панель координатора FCS: мастер сети, питание, стволы сети и их состояние.
 * Фон — {@code textures/gui/panel/coordinator.png} (560×300); текст рисуется
 * в пикселях текстуры от её левого-верхнего угла.
 */
public class FireControlCoordinatorScreen extends Screen {

    private static final ResourceLocation PANEL =
        GarraNia.id("textures/gui/panel/coordinator.png");

    /** Размер панели в пикселях текстуры. */
    public static final int W = 560, H = 300;

    /** Масштаб текста поверх панели. */
    public static final float TEXT_SCALE = 1.0f;

    /** Шаг строк по Y. */
    public static final int LINE_H = 16;

    private static final int TITLE = 0xFFFFD75E;
    private static final int VALUE = 0xFFF2F2F2;
    private static final int MUTED = 0xFFA8A8B4;
    private static final int BAD = 0xFFFF7A7A;
    private static final int GOOD = 0xFF7CFF7C;
    private static final int WARN = 0xFFFFC46B;

    // Левый-верхний отступ текста (px в текстуре).
    private static final float COMMON_X = 16,   COMMON_Y = 12;

    // Нижняя граница списка стволов (px в текстуре).
    private static final float LIST_BOTTOM_Y = 288;

    private final BlockPos pos;

    private FireControlCoordinatorBlockEntity be;
    private int originX, originY;

    public FireControlCoordinatorScreen(BlockPos pos) {
        super(Component.translatable("block.create_ballistics.fire_control_coordinator"));
        this.pos = pos;
    }

    private int px(int panelX) { return originX + panelX; }
    private int py(int panelY) { return originY + panelY; }

    @Override
    protected void init() {
        super.init();
        // Centres the panel: for a window 960 wide, originX = (960 − 560) / 2 = 200. A window
        // narrower than the panel gives a negative origin, so the panel is clipped.
        originX = (this.width - W) / 2;
        originY = (this.height - H) / 2;
        // `be` is resolved only here. If the block entity is missing or of another type, it stays
        // null and the panel shows only the no-data message.
        if (minecraft != null && minecraft.level != null
                && minecraft.level.getBlockEntity(pos) instanceof FireControlCoordinatorBlockEntity ce) be = ce;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The overriding `renderBackground` is empty, so the vanilla background is painted only
        // here, below the panel, and not again over it.
        super.renderBackground(g, mouseX, mouseY, partialTick); // фон — под панелью
        // Source region and texture size are both W×H, so the whole texture is drawn 1:1.
        g.blit(PANEL, originX, originY, 0, 0, W, H, W, H);

        super.render(g, mouseX, mouseY, partialTick);

        // Текст — в координатах панели, с масштабом TEXT_SCALE.
        g.pose().pushPose();
        // After this translate, every text coordinate in `renderValues` is a pixel of the panel
        // texture, not of the window.
        g.pose().translate(originX, originY, 0);
        g.pose().scale(TEXT_SCALE, TEXT_SCALE, 1f);
        renderValues(g);
        g.pose().popPose();
    }

    /** Уже нарисован под панелью в {@link #render}. */
    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
    }

    /** Рисует текст и значения поверх {@link #PANEL}. */
    private void renderValues(GuiGraphics g) {
        final int tx = Math.round(COMMON_X);
        int y = Math.round(COMMON_Y);

        // `title` is the Screen title set in the constructor.
        g.drawString(font, title, tx, y, TITLE);
        y += LINE_H * 2;   // пустая строка под заголовком

        if (be == null) {
            g.drawString(font, Component.translatable("gui.create_ballistics.no_data").getString(),
                tx, y, BAD);
            return;
        }

        // --- Мастер сети ---
        BlockPos master = be.getMasterPos();
        if (master != null) {
            BlockPos shownMaster = PosDisplay.of(minecraft == null ? null : minecraft.level, master);
            String masterTxt = String.format(Locale.ROOT, "[%d, %d, %d]",
                shownMaster.getX(), shownMaster.getY(), shownMaster.getZ());
            // `line` returns y + LINE_H, so each labelled row advances the cursor by one line.
            y = line(g, tx, y, "gui.create_ballistics.master", masterTxt, GOOD);
        } else {
            g.drawString(font, Component.translatable("gui.create_ballistics.master_none").getString(),
                tx, y, WARN);
            y += LINE_H;
        }

        // --- Не хватает оборотов: текущие и требуемые ---
        if (!be.hasRotationPower()) {
            // The speed is shown as an absolute value, so a negative rotation direction still
            // reads as a positive rpm next to the required value.
            g.drawString(font, Component.translatable("gui.create_ballistics.power_short_coordinator",
                    Texts.num("%.0f", Math.abs(be.getSpeed())), Texts.num("%.0f", be.requiredRpm())).getString(),
                tx, y, BAD);
            y += LINE_H;
        }

        // --- Стволы сети ---
        int n = be.getNodeCount(), max = FireControlCoordinatorBlockEntity.MAX_NODES;
        // The count is coloured BAD when there are no nodes, WARN at or over MAX_NODES, and VALUE
        // otherwise.
        y = line(g, tx, y, "gui.create_ballistics.nodes", n + " / " + max,
            n == 0 ? BAD : (n >= max ? WARN : VALUE));
        // `line` has already advanced `y`, so the note is drawn at y − LINE_H on the same row. Its
        // x is the label width plus the value width plus a 6 px gap, which mirrors how `line` lays
        // out label and value.
        if (n >= max) g.drawString(font, Component.translatable("gui.create_ballistics.at_limit").getString(),
            // справа от строки «N / max»
            tx + font.width(Component.translatable("gui.create_ballistics.nodes").getString() + ": ") + font.width(n + " / " + max) + 6, y - LINE_H, WARN);
        // --- Готовые стволы ---
        y = line(g, tx, y, "gui.create_ballistics.ready", be.getReadyCount() + " / " + n,
            (n > 0 && be.getReadyCount() == n) ? GOOD : MUTED);

        // --- Цель ---
        if (be.hasTarget()) {
            y = line(g, tx, y, "gui.create_ballistics.target",
                String.format(Locale.ROOT, "[%.0f, %.0f, %.0f]",
                    be.getTargetX(), be.getTargetY(), be.getTargetZ()), GOOD);
        } else {
            // A null value makes `line` print the no-target text in BAD.
            y = line(g, tx, y, "gui.create_ballistics.target", null, BAD);
        }

        y += 8;
        List<BlockPos> nodes = be.getNodes();
        if (nodes.isEmpty()) {
            // Различаем «никого рядом», «все рядом заняты» и «рядом есть, но непригодны».
            int unusable = be.getNearbyUnusableCount(), taken = be.getNearbyTakenCount();
            Component hint;
            // Any unusable nearby node takes precedence over taken ones. For example, taken = 2
            // and unusable = 1 shows the unusable message, and the all-taken message appears only
            // when nothing is unusable.
            if (taken > 0 && unusable == 0)
                hint = Component.translatable("gui.create_ballistics.nodes_all_taken",   FireControlCoordinatorBlockEntity.SCAN_RADIUS, taken);
            else if (unusable > 0)
                hint = Component.translatable("gui.create_ballistics.nodes_unusable", FireControlCoordinatorBlockEntity.SCAN_RADIUS, unusable);
            else
                hint = Component.translatable("gui.create_ballistics.no_nodes",       FireControlCoordinatorBlockEntity.SCAN_RADIUS);
            g.drawString(font, hint.getString(), tx, y, MUTED);
        } else {
            g.drawString(font, Component.translatable("gui.create_ballistics.node_list").getString(),
                tx, y, MUTED);
            // --- По строке на ствол: материал, снаряд, заряды, скорость, углы, дальность, время, состояние ---
            y += LINE_H;
            // Row numbers are 1-based.
            int line = 1;
            for (var np : nodes) {
                // Each node is looked up in the client level on every frame. It comes out null
                // when the position holds no node block entity, for example because it is not
                // loaded.
                FireControlNodeBlockEntity node =
                    (minecraft != null && minecraft.level != null
                        && minecraft.level.getBlockEntity(np) instanceof FireControlNodeBlockEntity fcn) ? fcn : null;
                String row;
                int color;
                if (node == null) {
                    // Ствол в сети, но не прогружен: известна только позиция.
                    BlockPos shownNp = PosDisplay.of(minecraft == null ? null : minecraft.level, np);
                    row = String.format(Locale.ROOT, "  #%d  [%d, %d, %d]  %s", line,
                        shownNp.getX(), shownNp.getY(), shownNp.getZ(), Component.translatable("gui.create_ballistics.node_unloaded").getString());
                    color = MUTED;
                } else {
                    // A non-null node implies a level, so the 0 fallback is not reached in this
                    // branch.
                    long gameTick = minecraft != null && minecraft.level != null ? minecraft.level.getGameTime() : 0L;
                    // State priority: a pending salvo first (rolling or time-on-target by fire
                    // mode), then aimed, no target, no solution (shown through the arc-failure
                    // key), rpm shortage, and otherwise moving.
                    String state = node.awaitingSalvoEnd(gameTick)
                        ? Component.translatable(node.getFireMode() == FireMode.ROLLING
                            ? "gui.create_ballistics.state_rolling" : "gui.create_ballistics.state_tot").getString()
                        : node.isAimed() ? Component.translatable("gui.create_ballistics.state_ready").getString()
                        : !node.hasTarget() ? Component.translatable("gui.create_ballistics.state_idle").getString()
                        : !node.isSolvable() ? Component.translatable(node.getArcFail().shortKey()).getString()
                        : node.isRpmShort() ? Component.translatable("gui.create_ballistics.state_rpm_short").getString()
                        : Component.translatable("gui.create_ballistics.state_moving").getString();
                    // Colour uses its own priority and ignores the salvo state. Aimed is GOOD,
                    // target without solution is BAD, target with rpm shortage is WARN, and
                    // everything else is MUTED.
                    color = node.isAimed() ? GOOD
                          : node.hasTarget() && !node.isSolvable() ? BAD
                          : node.hasTarget() && node.isRpmShort() ? WARN
                          : MUTED;
                    BlockPos shownNp = PosDisplay.of(minecraft == null ? null : minecraft.level, np);
                    // Air time is divided by 20, treating it as game ticks, so 50 shows as 2.5 s.
                    // A non-positive max range and an unsolvable node both show a dash.
                    row = Component.translatable("gui.create_ballistics.node_line",
                        line, shownNp.getX(), shownNp.getY(), shownNp.getZ(),
                        materialText(node.getProbedMaterial()), shellText(node),
                        node.getProbedCharges(), node.chargeCapacity(),
                        Texts.num("%.1f", node.getProbedVelocity()), Texts.deg(node.getProbedMinPitch()), Texts.deg(node.getProbedMaxPitch()),
                        node.getProbedMaxRange() > 0 ? Texts.num("%.0f", node.getProbedMaxRange()) : "—",
                        node.isSolvable() ? Texts.num("%.1f", node.getSolutionAirTime() / 20.0) : "—",
                        state).getString();
                }
                g.drawString(font, row, tx, y, color);
                y += LINE_H;
                // The cursor is checked after advancing. Rows start at y = 132 without the power
                // line, so ten rows fit (the last at 276) before y reaches 292. With the power
                // line they start at 148 and nine fit.
                if (y > Math.round(LIST_BOTTOM_Y)) break;   // список не выходит за низ панели
                line++;
            }
        }
    }

    /** Локализованное имя материала ствола; непереведённый id отдаём как есть. */
    private static String materialText(String id) {
        // A null or empty id shows the unknown-material text.
        if (id == null || id.isEmpty()) return Component.translatable("gui.create_ballistics.material.unknown").getString();
        String key = "gui.create_ballistics.material." + id;
        String s = Component.translatable(key).getString();
        // An untranslated key comes back unchanged from `getString`, so equality with the key
        // means there is no translation, and the raw id is shown.
        return s.equals(key) ? id : s;
    }

    /** Имя снаряда ствола по его id; пусто — ствол без снаряда. */
    private static String shellText(FireControlNodeBlockEntity node) {
        String id = node.getProbedShellItemId();
        // An empty or null shell id means the node has no shell loaded.
        return (id == null || id.isEmpty()) ? Component.translatable("block.create_ballistics.fire_control_node.shell_none").getString()
                : Texts.translatedOrShort(id);
    }

    /** Отрисовывает «Подпись: значение»; при value=null вместо значения — «нет цели». */
    private int line(GuiGraphics g, int x, int y, String labelKey, String value, int color) {
        // The label is always MUTED, and only the value takes the caller's colour.
        String label = Component.translatable(labelKey).getString() + ": ";
        g.drawString(font, label, x, y, MUTED);
        int vx = x + font.width(label);
        if (value != null) g.drawString(font, value, vx, y, color);
        else g.drawString(font, Component.translatable("gui.create_ballistics.no_target").getString(), vx, y, color);
        return y + LINE_H;
    }

    /**
     * Keeps the game running in single player while the panel is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }
}
