/*
 * NOTE, the only TimelineItemType constant, reads 1 in a table with exactly one slot.
 */
package com.galnezo.reminderlist.features.timeline;

// Switch table over TimelineItemType.
public final class NoteTypeMapping {
    public static final int[] $EnumSwitchMapping$0 = new int[TimelineItemType.values().length];

    static {
        $EnumSwitchMapping$0[TimelineItemType.NOTE.ordinal()] = 1;
    }
}
