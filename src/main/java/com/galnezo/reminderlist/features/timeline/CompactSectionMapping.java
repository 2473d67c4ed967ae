package com.galnezo.reminderlist.features.timeline;

// Switch table over the sections used by the compact preset.
public final class CompactSectionMapping {
    public static final int[] $EnumSwitchMapping$0 = new int[TimelineSection.values().length];

    static {
        // BOARD and REPEATING_TASK are not listed and read 0, like their absence from
        // compactSections. The listed four keep declaration order.
        $EnumSwitchMapping$0[TimelineSection.TIME.ordinal()] = 1;
        $EnumSwitchMapping$0[TimelineSection.PRIORITY.ordinal()] = 2;
        $EnumSwitchMapping$0[TimelineSection.PROGRESS.ordinal()] = 3;
        $EnumSwitchMapping$0[TimelineSection.REMINDER.ordinal()] = 4;
    }
}
