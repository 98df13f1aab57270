/*
 * Turns a fire control computer's state into a translatable status line and an opaque ARGB status
 * color. The block-entity overloads of of and color capture a Snapshot and delegate to the
 * snapshot overloads, so a live computer and a snapshot restored through toTag and fromTag go
 * through the same rules. Each overload checks conditions in a fixed order and returns on the
 * first match, so earlier states hide later ones.
 */
package net.garrania.util;

import java.util.Locale;

import net.garrania.ballistic.FireMode;
import net.garrania.block.entity.FireControlComputerBlockEntity;
import net.garrania.block.entity.FireControlNodeBlockEntity;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * The fire control computer's state as one line of text and a status color.
 *
 * <p>The state is read from a {@link Snapshot}, which can be captured from a live block entity
 * or restored from a tag.
 */
public final class StageText {

    private StageText() {}

    /**
     * Colors are packed ARGB with a fully opaque alpha byte.
     */
    public static final int GOOD = 0xFF7CFF7C;
    public static final int WARN = 0xFFFFC46B;
    public static final int BAD  = 0xFFFF7A7A;
    public static final int MUTED = 0xFFA8A8B4;

    /**
     * Everything the readout shows, frozen at one moment.
     */
    public record Snapshot(boolean powered, boolean hasTarget, int coordinators, int cannons,
                            int ready, int unsolvable, int failedFires, boolean rolling,
                            long salvoEndTick, boolean platformMoving,
                            @Nullable String failKey) {

        /**
         * The unsolvable note is looked up once; with no note the fail key stays null.
         */
        public static Snapshot capture(FireControlComputerBlockEntity be) {
            var note = be.findUnsolvableNote();
            return new Snapshot(be.hasRotationPower(), be.hasTarget(),
                    be.getCoordinatorCount(), be.getCannonCount(), be.getReadyCount(),
                    be.getUnsolvableCount(), be.getFailedFireCount(),
                    be.getFireMode() == FireMode.ROLLING,
                    be.getSalvoEndTick(), be.isAnyNodeMoving(),
                    note == null ? null : note.fail().langKey());
        }

        public CompoundTag toTag() {
            CompoundTag t = new CompoundTag();
            t.putBoolean("Powered", powered);
            t.putBoolean("HasTarget", hasTarget);
            t.putInt("Coordinators", coordinators);
            t.putInt("Cannons", cannons);
            t.putInt("Ready", ready);
            t.putInt("Unsolvable", unsolvable);
            t.putInt("FailedFires", failedFires);
            t.putBoolean("Rolling", rolling);
            t.putLong("SalvoEndTick", salvoEndTick);
            t.putBoolean("PlatformMoving", platformMoving);
            // A null key is left out instead of being written as an empty string, so fromTag can
            // tell absence apart.
            if (failKey != null) t.putString("FailKey", failKey);
            return t;
        }

        public static Snapshot fromTag(CompoundTag t) {
            // Missing numeric or boolean keys read back as 0 or false through the tag getters;
            // FailKey is guarded by contains so an absent key returns null.
            return new Snapshot(t.getBoolean("Powered"), t.getBoolean("HasTarget"),
                    t.getInt("Coordinators"), t.getInt("Cannons"), t.getInt("Ready"),
                    t.getInt("Unsolvable"), t.getInt("FailedFires"), t.getBoolean("Rolling"),
                    t.getLong("SalvoEndTick"), t.getBoolean("PlatformMoving"),
                    t.contains("FailKey") ? t.getString("FailKey") : null);
        }

        @Nullable
        public String failKey() {
            return failKey;
        }
    }

    /** The status a live computer reads right now — captured, then answered from the capture. */
    public static Component of(@Nullable FireControlComputerBlockEntity be, @Nullable Level level) {
        return be == null ? Component.translatable("gui.create_ballistics.no_data")
                : of(Snapshot.capture(be), level);
    }

    /** The status line for a captured snapshot. */
    public static Component of(@Nullable Snapshot s, @Nullable Level level) {
        if (s == null) return Component.translatable("gui.create_ballistics.no_data");
        // A running salvo outranks every other state and shows its remaining seconds.
        long end = s.salvoEndTick();
        // A salvoEndTick of 0 means no salvo is running. Without a level the countdown cannot be
        // computed, so the checks below run instead.
        if (end != 0L && level != null) {
            // Game time is in ticks, at 20 per second. For example, an end of 1200 at time 1150
            // gives 2.5 seconds; once time passes the end, it clamps to 0.
            double sec = Math.max(0, (end - level.getGameTime()) / 20.0);
            return Component.translatable(s.rolling()
                    ? "gui.create_ballistics.stage_rolling" : "gui.create_ballistics.stage_tot", num(sec));
        }
        int coords = s.coordinators(), cannons = s.cannons(), ready = s.ready(), unsolvable = s.unsolvable();
        // Order matters here: power, then network, target and guns, so only the most basic missing
        // piece is reported.
        if (!s.powered())    return Component.translatable("gui.create_ballistics.stage_nopower");
        if (coords == 0)     return Component.translatable("gui.create_ballistics.stage_nonet");
        if (!s.hasTarget())  return Component.translatable("gui.create_ballistics.stage_notarget");
        if (cannons == 0)    return Component.translatable("gui.create_ballistics.stage_nogun");
        if (s.failedFires() > 0) {
            return Component.translatable("gui.create_ballistics.stage_fire_failed", s.failedFires());
        }
        // A moving platform with every cannon solved shows the realtime line with both counts
        // instead of the plain ready line.
        if (s.platformMoving() && ready >= cannons) {
            return Component.translatable("gui.create_ballistics.stage_realtime", ready, cannons);
        }
        if (ready >= cannons) return Component.translatable("gui.create_ballistics.stage_ready");
        if (unsolvable > 0 && ready == 0) {
            // Without a recorded failure reason, report the target as out of range.
            return Component.translatable(s.failKey() == null
                    ? FireControlNodeBlockEntity.ArcFail.OUT_OF_RANGE.langKey()
                    : s.failKey());
        }
        if (unsolvable > 0) {
            // With 4 cannons, 2 ready and 2 unsolvable, every cannon is accounted for, so this is
            // partial; with 1 ready and 1 unsolvable, two are still pending, so it is
            // partial_busy.
            return Component.translatable(ready + unsolvable >= cannons
                    ? "gui.create_ballistics.stage_partial"
                    : "gui.create_ballistics.stage_partial_busy", ready, cannons, unsolvable);
        }
        // Any remaining case is still solving and shows a count, for example "  2 / 4".
        return Component.translatable("gui.create_ballistics.stage_computing")
                .copy().append(Component.literal("  " + ready + " / " + cannons));
    }

    /** The status color for whatever's showing it. */
    public static int color(@Nullable FireControlComputerBlockEntity be, @Nullable Level level) {
        return be == null ? BAD : color(Snapshot.capture(be), level);
    }

    /**
     * Same snapshot, but a different order from the text: failed fires come before power, and an
     * active salvo is GOOD even without a level.
     */
    public static int color(@Nullable Snapshot s, @Nullable Level level) {
        if (s == null) return BAD;
        if (s.salvoEndTick() != 0) return GOOD;
        if (s.failedFires() > 0) return WARN;
        if (!s.powered() || s.coordinators() == 0) return BAD;
        if (!s.hasTarget() || s.cannons() == 0)    return WARN;
        int ready = s.ready(), unsolvable = s.unsolvable();
        if (unsolvable > 0 && ready == 0) return BAD;
        if (unsolvable > 0) return WARN;
        // MUTED marks the still-computing case.
        return ready >= s.cannons() ? GOOD : MUTED;
    }

    private static String num(double v) {
        // Locale.ROOT keeps a dot as the decimal separator in the salvo countdown.
        return String.format(Locale.ROOT, "%.1f", v);
    }
}
