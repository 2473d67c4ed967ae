/*
 * Both tables are sized by values().length and indexed by ordinal(). A slot that is never set
 * reads 0.
 */
package com.galnezo.reminderlist.features.timeline;

// Switch tables over TimelineSection: every section, and BOARD alone.
public final class TimelineSectionMapping {
    public static final int[] $EnumSwitchMapping$0 = new int[TimelineSection.values().length];
    public static final int[] $EnumSwitchMapping$1;

    static {
        // The case order differs from declaration order: PRIORITY, ordinal 1, reads 3, and
        // PROGRESS, ordinal 2, reads 2.
        $EnumSwitchMapping$0[TimelineSection.TIME.ordinal()] = 1;
        $EnumSwitchMapping$0[TimelineSection.PROGRESS.ordinal()] = 2;
        $EnumSwitchMapping$0[TimelineSection.PRIORITY.ordinal()] = 3;
        $EnumSwitchMapping$0[TimelineSection.BOARD.ordinal()] = 4;
        $EnumSwitchMapping$0[TimelineSection.REPEATING_TASK.ordinal()] = 5;
        $EnumSwitchMapping$0[TimelineSection.REMINDER.ordinal()] = 6;
        // Only BOARD reads 1; the other five sections read 0.
        $EnumSwitchMapping$1 = new int[TimelineSection.values().length];
        $EnumSwitchMapping$1[TimelineSection.BOARD.ordinal()] = 1;
    }
}
