/*
 * Tests the artillery indicator item against a networked Battery with two cannons, one fire
 * control computer and a coordinator. Sneak-using the indicator on the computer binds or unbinds
 * it; the bound stack then mirrors the computer's state during inventory ticks. Client input is
 * driven by posting key, mouse and FOV events, and the outcome is read from chat, tooltips,
 * rendered overlays and the computer itself. Binding must come first in each test, since marking,
 * firing and the dialog all act through the bound computer.
 */
package net.garrania.item;

import static net.garrania.item.ArtilleryIndicatorItem.*;
import static net.minecraft.world.InteractionHand.MAIN_HAND;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import net.garrania.Battery;
import net.garrania.ballistic.ArcMode;
import net.garrania.ballistic.FireMode;
import net.garrania.block.entity.FireControlComputerBlockEntity;
import net.garrania.client.ModKeyMappings;
import net.garrania.client.screen.ArtilleryIndicatorScreen;
import net.garrania.client.screen.ControlLabels;
import net.garrania.example.Host;
import net.garrania.registry.ModBlocks;
import net.garrania.registry.ModDataComponents;
import net.garrania.registry.ModItems;
import net.garrania.util.StageText;
import net.minecraft.client.CameraType;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import rbasamoyai.createbigcannons.munitions.big_cannon.AbstractBigCannonProjectile;

/** Job 9: the artillery indicator, its client events (H dialog, middle-click, attack, zoom) and overlay. */
class ArtilleryIndicatorItemTest {
    final Battery b = new Battery();
    final Host h = b.host;
    final ItemStack a = new ItemStack(ModItems.ARTILLERY_INDICATOR.get());

    ArtilleryIndicatorItemTest() {
        // Two cannons, so the mirrored cannon count is 2 and a salvo fires two shells.
        b.cannon(0, 2);
        b.cannon(3, 2);
        b.network();
        h.localPlayer.setPos(0.5, 64, -14.5);
    }

    static String ind(String key, Object... args) {
        return Component.translatable("item.create_ballistics.artillery_indicator." + key, args).getString();
    }

    /** Sneak + use on the top of a block, then stand up again. */
    InteractionResult sneakUse(ItemStack stack, BlockPos pos) {
        h.hold(stack);
        h.localPlayer.input.shiftKeyDown = true;
        h.tick();
        var result = stack.getItem().useOn(new UseOnContext(h.player, MAIN_HAND, Host.hitTop(pos)));
        h.localPlayer.input.shiftKeyDown = false;
        h.tick();
        return result;
    }

    /**
     * Newest chat message the local player received, as plain text.
     */
    String last() {
        var m = h.localPlayer.receivedMessages();
        return m.get(m.size() - 1).getString();
    }

    /**
     * Joins the tooltip lines with newlines so tests can check how it starts and ends.
     */
    String tooltip(ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        stack.getItem().appendHoverText(stack, Item.TooltipContext.of(h.level), lines, TooltipFlag.NORMAL);
        return String.join("\n", lines.stream().map(Component::getString).toList());
    }

    /**
     * The client tick handles the key click; the method fails unless the indicator screen opened.
     */
    ArtilleryIndicatorScreen pressH() {
        ModKeyMappings.OPEN_INDICATOR.click();
        h.mc.tick();
        return assertInstanceOf(ArtilleryIndicatorScreen.class, h.mc.screen);
    }

    void middleClickAt(Vec3 point) {
        h.lookAt(point);
        // A cancelled press means the indicator took the middle click instead of the game.
        var e = NeoForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(GLFW.GLFW_MOUSE_BUTTON_MIDDLE, GLFW.GLFW_PRESS));
        assertTrue(e.isCanceled());
    }

    /** Posts the FOV event (the zoom eases in real time) until it reaches fov or a few seconds pass. */
    double fovEasedTo(double fov) throws InterruptedException {
        double now = 0;
        for (int i = 0; i < 200 && (i < 5 || Math.abs(now - fov) > 1e-3); i++) {
            Thread.sleep(20);
            now = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFov(1, 70, true)).getFOV();
        }
        return now;
    }

    @AfterEach
    void release() {
        // The attack key is shared client state, and a test that fails mid-charge would otherwise
        // leave it held.
        h.mc.options.keyAttack.setDown(false);
    }

    @Test
    void sneakUseBindsUnbindsAndRefusesATakenComputer() {
        h.hold(a);
        // A plain use without sneaking passes and binds nothing.
        assertEquals(InteractionResult.PASS, a.getItem().useOn(new UseOnContext(h.player, MAIN_HAND,
                Host.hitTop(Battery.COMPUTER))));
        assertTrue(tooltip(a).startsWith(ind("help", ModKeyMappings.openIndicatorKeyName())));
        assertTrue(tooltip(a).endsWith(ind("unbound")));

        // Binding reports the computer's block position, (0, 64, -10), and the computer records
        // this indicator's id as owner.
        assertEquals(InteractionResult.CONSUME, sneakUse(a, Battery.COMPUTER));
        assertEquals(ind("bind.ok", 0, 64, -10), last());
        assertEquals(Battery.COMPUTER, boundComputer(a));
        assertTrue(b.computer.isOwner(indicatorId(a)));
        assertTrue(tooltip(a).endsWith(ind("bound", 0, 64, -10)));
        // The binding is kept when the stack is saved and loaded.
        ItemStack loaded = ItemStack.parseOptional(h.level.registryAccess(), (CompoundTag) a.save(h.level.registryAccess()));
        assertEquals(Battery.COMPUTER, boundComputer(loaded));
        assertEquals(indicatorId(a), indicatorId(loaded));

        ItemStack other = new ItemStack(ModItems.ARTILLERY_INDICATOR.get());
        // A second indicator is refused while the computer already has an owner.
        sneakUse(other, Battery.COMPUTER);
        assertEquals(ind("taken"), last());
        assertNull(boundComputer(other));

        // Sneak-using the bound computer again unbinds it and frees the computer.
        sneakUse(a, Battery.COMPUTER);
        assertEquals(ind("bind.off", 0, 64, -10), last());
        assertNull(boundComputer(a));
        assertFalse(b.computer.hasIndicator());

        // Binding another computer frees the one bound before.
        sneakUse(other, Battery.COMPUTER);
        // A second computer placed six blocks along X.
        FireControlComputerBlockEntity second = h.place(new BlockPos(6, 64, -10), ModBlocks.FIRE_CONTROL_COMPUTER.get());
        sneakUse(other, second.getBlockPos());
        assertFalse(b.computer.hasIndicator());
        assertTrue(second.isOwner(indicatorId(other)));
    }

    @Test
    void inventoryTickMirrorsTheBoundComputer() {
        sneakUse(a, Battery.COMPUTER);
        b.computer.setTarget(30, 64, 50);
        // Ten ticks give the inventory tick time to copy the computer's state onto the stack.
        h.tick(10);
        assertEquals(new BlockPos(30, 64, 50), a.get(ModDataComponents.LAST_TARGET.get()));
        assertEquals(2, mirroredCannonCount(a));
        assertEquals(List.of(Battery.COORDINATOR), mirroredCoordinators(a));
        assertEquals(b.computer.getArcMode(), mirroredArcMode(a));
        assertEquals(FireMode.SALVO, mirroredFireMode(a));
        // Stage text built from the mirrored stage reads the same as stage text built from the
        // computer.
        assertEquals(StageText.of(b.computer, h.level).getString(), StageText.of(mirroredStage(a), h.level).getString());

        b.computer.setFireMode(FireMode.COVERAGE);
        b.computer.clearTarget();
        h.tick(10);
        assertEquals(FireMode.COVERAGE, mirroredFireMode(a));
        // In coverage mode the mirrored parameter is the coverage radius, and a cleared target
        // removes the last target.
        assertEquals(b.computer.getCoverageRadius(), mirroredParam(a));
        assertNull(a.get(ModDataComponents.LAST_TARGET.get()));

        // With the computer gone, the mirror drops its coordinators and the tooltip calls the
        // binding missing.
        h.level.removeBlock(Battery.COMPUTER, false);
        h.tick(10);
        assertNull(mirroredCoordinators(a));
        assertTrue(tooltip(a).endsWith(ind("bound_missing", 0, 64, -10)));
    }

    @Test
    void hKeyOpensTheDialogWhoseButtonsDriveTheBoundComputer() {
        sneakUse(a, Battery.COMPUTER);
        ArtilleryIndicatorScreen screen = pressH();
        ArcMode before = b.computer.getArcMode();
        assertTrue(h.render(screen).contains(ControlLabels.arcMode(before).getString()));
        // The first child is the arc mode button; a click one pixel inside its corner switches the
        // computer's arc mode.
        AbstractWidget arc = (AbstractWidget) screen.children().get(0);
        screen.mouseClicked(arc.getX() + 1, arc.getY() + 1, 0);
        assertNotEquals(before, b.computer.getArcMode());
        assertTrue(h.render(screen).contains(ControlLabels.arcMode(b.computer.getArcMode()).getString()));
        // H inside the dialog closes it again.
        assertTrue(screen.keyPressed(GLFW.GLFW_KEY_H, 0, 0));
        assertNull(h.mc.screen);

        // Unbound: the dialog warns.
        h.hold(new ItemStack(ModItems.ARTILLERY_INDICATOR.get()));
        // An unbound indicator still opens the dialog, warns in chat and shows the same warning on
        // screen.
        screen = pressH();
        assertEquals(ind("unbound"), last());
        assertTrue(h.render(screen).contains(ind("unbound")));
        h.hold(ItemStack.EMPTY); // closes once the indicator leaves the hand
        h.mc.tick();
        assertNull(h.mc.screen);
    }

    @Test
    void middleClickMarksTheCrosshairPointOnlyForTheOwningIndicator() {
        sneakUse(a, Battery.COMPUTER);
        middleClickAt(new Vec3(20.5, 64, 40.5));
        // The crosshair point becomes the target half a block lower, and the stack stores its
        // block (20, 63, 40).
        assertEquals(new Vec3(20.5, 63.5, 40.5),
                new Vec3(b.computer.getTargetX(), b.computer.getTargetY(), b.computer.getTargetZ()));
        assertEquals(new BlockPos(20, 63, 40), a.get(ModDataComponents.LAST_TARGET.get()));
        assertEquals(ind("mark", 20, 63, 40), last());

        // A copy of an indicator that was unbound meanwhile is refused.
        ItemStack stale = a.copy();
        sneakUse(a, Battery.COMPUTER);
        h.hold(stale);
        middleClickAt(new Vec3(-10.5, 64, 30.5));
        assertEquals(ind("not_bound"), last());
        // The refused mark leaves the earlier target in place.
        assertEquals(20.5, b.computer.getTargetX());
    }

    @Test
    void holdingAttackChargesThenFiresTheBattery() {
        sneakUse(a, Battery.COMPUTER);
        b.computer.setTarget(30, 64, 50);
        assertTrue(b.aimAll(400));
        // While the indicator is in hand, attack is cancelled without a hand swing.
        var attack = NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(0));
        assertTrue(attack.isCanceled());
        assertFalse(attack.shouldSwingHand());

        // Letting go resets the charge.
        h.mc.options.keyAttack.setDown(true);
        // Fifteen held ticks, then one released tick, which resets the charge.
        h.tick(15);
        h.mc.options.keyAttack.setDown(false);
        h.tick();
        h.mc.options.keyAttack.setDown(true);
        // Eighteen more held ticks do not fire; the nineteenth does, so the fifteen before the
        // release did not count, or 33 ticks would have fired already.
        h.tick(18);
        assertTrue(b.computer.hasTarget());
        h.tick();
        assertFalse(b.computer.hasTarget()); // the salvo went out
        h.tick();
        // One tick later both cannons' shells exist, one per cannon.
        assertEquals(2, h.level.getEntitiesOfClass(AbstractBigCannonProjectile.class, new AABB(BlockPos.ZERO).inflate(200)).size());
    }

    @Test
    void scopingZoomsInFirstPersonAndTheOverlayShowsTheStage() throws InterruptedException {
        sneakUse(a, Battery.COMPUTER);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
        h.tick(10);
        h.mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        // In third person, using the indicator leaves FOV at 70 and draws no spyglass overlay.
        a.getItem().use(h.client, h.localPlayer, MAIN_HAND);
        assertEquals(70, fovEasedTo(70), 0.01);
        assertEquals(List.of(), h.render("indicator_spyglass"));

        h.mc.options.setCameraType(CameraType.FIRST_PERSON);
        assertEquals(70 / 2.0, fovEasedTo(70 / 2.0), 0.01); // base zoom 4 + custom zoom -2
        // Scrolling while scoped is cancelled and zooms further, to 70 / 2.4, about 29.2.
        assertTrue(NeoForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(1)).isCanceled());
        assertEquals(70 / 2.4, fovEasedTo(70 / 2.4), 0.01);

        // The overlay shows the stage mirrored on the client's stack, which matches the computer's
        // own stage.
        String stage = StageText.of(mirroredStage(a), h.client).getString();
        assertEquals(StageText.of(b.computer, h.level).getString(), stage);
        assertTrue(h.render("indicator_spyglass").contains(stage));

        // Releasing the item eases the FOV back to 70.
        h.localPlayer.stopUsingItem();
        assertEquals(70, fovEasedTo(70), 0.01);
    }
}
