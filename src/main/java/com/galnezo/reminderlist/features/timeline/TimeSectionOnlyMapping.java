package com.galnezo.reminderlist.features.timeline;

// Switch table over TimelineSection that only distinguishes TIME.
public final class TimeSectionOnlyMapping {
    public static final int[] $EnumSwitchMapping$0 = new int[TimelineSection.values().length];

    static {
        // Only TIME is 1; the other five sections read 0.
        $EnumSwitchMapping$0[TimelineSection.TIME.ordinal()] = 1;
    }
}
