package net.garrania;

import java.util.ArrayList;
import java.util.List;

import net.garrania.block.entity.FireControlComputerBlockEntity;
import net.garrania.block.entity.FireControlCoordinatorBlockEntity;
import net.garrania.block.entity.FireControlNodeBlockEntity;
import net.garrania.example.Host;
import net.garrania.registry.ModBlocks;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

import rbasamoyai.createbigcannons.index.CBCBlocks;

/** Test fixture: a stone world (radius 64) with loaded cannons, their nodes, a coordinator and a computer. */
public final class Battery {
    /**
     * This is 6 blocks north of the cannon row, within the 32-block scan of nodes at x up to ±21.
     */
    public static final BlockPos COORDINATOR = new BlockPos(0, 64, -6);
    /**
     * The computer sits 4 blocks further north than the coordinator.
     */
    public static final BlockPos COMPUTER = new BlockPos(0, 64, -10);

    public final Host host;
    public final List<FireControlNodeBlockEntity> nodes = new ArrayList<>();
    public FireControlCoordinatorBlockEntity coordinator;
    public FireControlComputerBlockEntity computer;

    public Battery(String... loadedMods) {
        // This builds a stone world of radius 64.
        host = new Host(64, loadedMods);
    }

    /** The mount of the cannon at x: (x, 64, 0); its node sits east of it. */
    public static BlockPos mount(int x) {
        return new BlockPos(x, 64, 0);
    }

    /** A steel cannon at x (2 chambers, 4 barrels, bore +Z) loaded with charges and an HE shell, and its node
     *  turning at 64 RPM. */
    public FireControlNodeBlockEntity cannon(int x, int charges) {
        host.cannon(mount(x), Direction.SOUTH, 2, 4, charges, CBCBlocks.HE_SHELL);
        // The node goes one block east of the mount, at (x + 1, 64, 0).
        FireControlNodeBlockEntity node = host.placeTurning(mount(x).relative(Direction.EAST),
                ModBlocks.FIRE_CONTROL_NODE.get(), 64);
        nodes.add(node);
        return node;
    }

    /** The coordinator and the computer, turning, after their first network scans; the player stands between them. */
    public Battery network() {
        coordinator = host.placeTurning(COORDINATOR, ModBlocks.FIRE_CONTROL_COORDINATOR.get(), 64);
        computer = host.placeTurning(COMPUTER, ModBlocks.FIRE_CONTROL_COMPUTER.get(), 64);
        // The player stands at z −7.5, between the coordinator at z −6 and the computer at z −10.
        host.localPlayer.setPos(0.5, 64, -7.5);
        // Scan cooldowns start at 0, so two ticks let both blocks finish a first scan.
        host.tick(2);
        return this;
    }

    /** Ticks until every node is aimed (at most the given ticks); true when they are. */
    public boolean aimAll(int maxTicks) {
        // The check comes before each tick, so nodes that are already aimed return true without
        // ticking. After the loop, one last check covers the final tick.
        for (int t = 0; t < maxTicks; t++) {
            if (nodes.stream().allMatch(FireControlNodeBlockEntity::isAimed)) return true;
            host.tick();
        }
        return nodes.stream().allMatch(FireControlNodeBlockEntity::isAimed);
    }
}
