/*
 * Numbers every TagStyle for a switch, starting with REMOVABLE at 1 rather than following
 * declaration order.
 */
package com.galnezo.reminderlist.features.tags;

// Switch table over TagStyle.
public final class TagStyleMapping {
    public static final int[] $EnumSwitchMapping$0 = new int[TagStyle.values().length];

    static {
        // SMALL has ordinal 0 but reads 3, and ADDABLE_SMALL, the last constant, reads 5.
        $EnumSwitchMapping$0[TagStyle.REMOVABLE.ordinal()] = 1;
        $EnumSwitchMapping$0[TagStyle.NORMAL.ordinal()] = 2;
        $EnumSwitchMapping$0[TagStyle.SMALL.ordinal()] = 3;
        $EnumSwitchMapping$0[TagStyle.ADDABLE.ordinal()] = 4;
        $EnumSwitchMapping$0[TagStyle.ADDABLE_SMALL.ordinal()] = 5;
    }
}
