// Example (not part of the mod): one play session through the mod, printed; it asserts nothing.
package net.garrania.example;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.garrania.block.entity.FireControlComputerBlockEntity;
import net.garrania.block.entity.FireControlNodeBlockEntity;
import net.garrania.client.ModKeyMappings;
import net.garrania.client.screen.FireControlComputerScreen;
import net.garrania.entity.DroneEntity;
import net.garrania.registry.ModBlocks;
import net.garrania.registry.ModItems;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.lwjgl.glfw.GLFW;

import rbasamoyai.createbigcannons.index.CBCBlocks;
import rbasamoyai.createbigcannons.munitions.big_cannon.AbstractBigCannonProjectile;

/**
 * Usage: ExampleSession [x y z] [cbc_going_ballistic] [cbc_at] [sable] — the target and the optional mods to
 * declare loaded.
 */
public final class ExampleSession {
    /**
     * Drives one scripted session on a Host with a 200-block floor: it builds a loaded cannon
     * beside a fire-control node, with a coordinator and a computer, and enters a target through
     * the computer screen. It then waits for the node to aim and fires. Next it binds an artillery
     * indicator and middle-clicks a point, and finally it places and pilots a drone, printing each
     * outcome.
     */
    private static final BlockPos MOUNT = new BlockPos(0, 64, 0);
    private static final BlockPos NODE = MOUNT.relative(Direction.EAST);
    private static final BlockPos COORDINATOR = new BlockPos(4, 64, 0);
    private static final BlockPos COMPUTER = new BlockPos(8, 64, 0);

    public static void main(String[] args) {
        String target = "40 64 140";
        List<String> mods = new ArrayList<>(List.of(args));
        // With three or more arguments the first three are the target coordinates and the rest are
        // mod ids.
        if (args.length >= 3) {
            target = String.join(" ", mods.subList(0, 3));
            mods.subList(0, 3).clear();
        }
        Host h = new Host(200, mods.toArray(String[]::new));
        System.out.println("== Mods declared loaded: " + (mods.isEmpty() ? "none" : String.join(", ", mods)));

        // A steel cannon with two powder charges and an HE shell, a node beside its mount, a coordinator and a
        // computer, all three turning at 64 RPM.
        h.cannon(MOUNT, Direction.SOUTH, 2, 4, 2, CBCBlocks.HE_SHELL);
        FireControlNodeBlockEntity node = h.placeTurning(NODE, ModBlocks.FIRE_CONTROL_NODE.get(), 64);
        h.placeTurning(COORDINATOR, ModBlocks.FIRE_CONTROL_COORDINATOR.get(), 64);
        FireControlComputerBlockEntity computer = h.placeTurning(COMPUTER, ModBlocks.FIRE_CONTROL_COMPUTER.get(), 64);
        h.tick(25);

        // Walk up to the computer, right-click it, type the target, press Enter.
        h.localPlayer.setPos(8.5, 64, -3.5);
        h.tick();
        h.client.getBlockState(COMPUTER).useWithoutItem(h.client, h.localPlayer, Host.hitTop(COMPUTER));
        FireControlComputerScreen screen = (FireControlComputerScreen) h.mc.screen;
        AbstractWidget box = (AbstractWidget) screen.children().get(0);
        screen.mouseClicked(box.getX() + 1, box.getY() + 1, 0);
        for (char c : target.toCharArray()) screen.charTyped(c, 0);
        screen.keyPressed(GLFW.GLFW_KEY_ENTER, 0, 0);
        System.out.println("== Typed target: " + target);
        int waited = 0;
        // Stops when the node is aimed, after 600 ticks, or once it is not solvable; the solvable
        // check is skipped before the first tick.
        while (!node.isAimed() && waited < 600 && (waited == 0 || node.isSolvable())) {
            h.tick();
            waited++;
        }
        System.out.println("== After " + waited + " ticks the node is " + (node.isAimed() ? "aimed"
                : "not aimed: " + Component.translatable(node.getArcFail().langKey()).getString()));
        System.out.println("-- Computer screen:");
        h.render(screen).forEach(s -> System.out.println("   " + s));
        System.out.println("-- Node goggles:");
        List<Component> tooltip = new ArrayList<>();
        h.<FireControlNodeBlockEntity>onClient(NODE).addToGoggleTooltip(tooltip, false);
        tooltip.forEach(c -> System.out.println("   " + c.getString()));

        if (node.isAimed()) {
            // Press Fire and follow the shell until it stops.
            var fire = screen.children().stream().map(w -> (AbstractWidget) w)
                    .filter(w -> w.getMessage().getString().equals(Component.translatable("gui.create_ballistics.btn_fire").getString()))
                    .findFirst().orElseThrow();
            double tx = computer.getTargetX(), ty = computer.getTargetY(), tz = computer.getTargetZ();
            screen.mouseClicked(fire.getX() + 1, fire.getY() + 1, 0);
            AbstractBigCannonProjectile shell = null;
            for (int t = 0; t < 1200; t++) {
                h.tick();
                var shells = h.level.getEntitiesOfClass(AbstractBigCannonProjectile.class, new AABB(MOUNT).inflate(600));
                if (!shells.isEmpty()) shell = shells.get(0);
                // A shell whose velocity has dropped to zero counts as landed; the miss distance
                // printed below is horizontal only.
                if (shell != null && shell.getDeltaMovement().lengthSqr() == 0) break;
            }
            if (shell == null) {
                System.out.println("== No shell left the barrel");
            } else {
                System.out.printf(Locale.ROOT, "== Shell landed at (%.1f, %.1f, %.1f); target (%.0f, %.0f, %.0f); miss %.1f blocks%n",
                        shell.getX(), shell.getY(), shell.getZ(), tx, ty, tz, Math.hypot(shell.getX() - tx, shell.getZ() - tz));
            }
        }
        h.mc.setScreen(null);

        // Bind an artillery indicator to the computer (sneak + use), then mark a point with a middle-click.
        h.hold(new ItemStack(ModItems.ARTILLERY_INDICATOR.get()));
        h.localPlayer.input.shiftKeyDown = true;
        h.tick();
        ItemStack indicator = h.player.getMainHandItem();
        indicator.getItem().useOn(new UseOnContext(h.player, InteractionHand.MAIN_HAND, Host.hitTop(COMPUTER)));
        h.localPlayer.input.shiftKeyDown = false;
        h.tick();
        System.out.println("== Indicator: " + last(h));
        h.lookAt(new Vec3(-20.5, 64, 110.5));
        NeoForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(GLFW.GLFW_MOUSE_BUTTON_MIDDLE, GLFW.GLFW_PRESS));
        h.tick();
        System.out.println("== Middle-click: " + last(h));
        System.out.printf(Locale.ROOT, "== Computer target now [%.1f, %.1f, %.1f]%n",
                computer.getTargetX(), computer.getTargetY(), computer.getTargetZ());

        // Place a drone, link a monitor, pilot it and hold the move-up key for a second.
        BlockPos pad = new BlockPos(8, 63, -8);
        h.hold(new ItemStack(ModItems.DRONE.get()));
        h.tick();
        h.player.getMainHandItem().getItem().useOn(new UseOnContext(h.player, InteractionHand.MAIN_HAND, Host.hitTop(pad)));
        h.tick();
        DroneEntity drone = h.level.getEntitiesOfClass(DroneEntity.class, new AABB(pad).inflate(4)).get(0);
        h.hold(new ItemStack(ModItems.MONITOR.get()));
        h.tick();
        drone.interact(h.player, InteractionHand.MAIN_HAND);
        System.out.println("== Monitor: " + last(h));
        h.localPlayer.getMainHandItem().getItem().use(h.client, h.localPlayer, InteractionHand.MAIN_HAND);
        double before = drone.getY();
        ModKeyMappings.MOVE_UP.setDown(true);
        h.tick(20);
        ModKeyMappings.MOVE_UP.setDown(false);
        System.out.printf(Locale.ROOT, "== Drone height %.2f -> %.2f after a second of move-up%n", before, drone.getY());
        h.mc.gameRenderer.getMainCamera().setup(h.client, h.client.getEntities().get(drone.getUUID()), false, false, 1f);
        System.out.println("-- Drone HUD:");
        h.render("drone_hud").forEach(s -> System.out.println("   " + s));
    }

    private static String last(Host h) {
        var messages = h.localPlayer.receivedMessages();
        return messages.isEmpty() ? "(no message)" : messages.get(messages.size() - 1).getString();
    }
}
