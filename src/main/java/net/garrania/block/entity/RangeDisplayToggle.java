/*
 * Contract for block entities whose scan-range outline can be shown or hidden by a toggle.
 */
package net.garrania.block.entity;

/**
 * 可左键开关扫描范围描边的火控方块实体（计算机、协调器）。
 */
public interface RangeDisplayToggle {

    boolean isRangeVisible();

    void toggleRangeVisible();
}
