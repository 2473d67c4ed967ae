/*
 * Holds two separate one-slot tables with identical content. NOTE, the sole TimelineItemType
 * constant, reads 1 in each.
 */
package com.galnezo.reminderlist.features.timeline;

// Two switch tables over TimelineItemType.
public final class NoteTypeUsageMapping {
    public static final int[] $EnumSwitchMapping$0 = new int[TimelineItemType.values().length];
    public static final int[] $EnumSwitchMapping$1;

    static {
        $EnumSwitchMapping$0[TimelineItemType.NOTE.ordinal()] = 1;
        $EnumSwitchMapping$1 = new int[TimelineItemType.values().length];
        $EnumSwitchMapping$1[TimelineItemType.NOTE.ordinal()] = 1;
    }
}
