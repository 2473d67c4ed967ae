/*
 * Reverses declaration order for the switch: SELECT, ordinal 1, reads 1, and VIEW, ordinal 0,
 * reads 2.
 */
package com.galnezo.reminderlist.features.tags.select;

// Switch table over TagSelectMode.
public final class TagSelectModeMapping {
    public static final int[] $EnumSwitchMapping$0 = new int[TagSelectMode.values().length];

    static {
        $EnumSwitchMapping$0[TagSelectMode.SELECT.ordinal()] = 1;
        $EnumSwitchMapping$0[TagSelectMode.VIEW.ordinal()] = 2;
    }
}
