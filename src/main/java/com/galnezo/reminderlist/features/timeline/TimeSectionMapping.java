package com.galnezo.reminderlist.features.timeline;

// Switch table over TimelineSection that only distinguishes TIME.
public final class TimeSectionMapping {
    public static final int[] $EnumSwitchMapping$0 = new int[TimelineSection.values().length];

    static {
        // Only TIME is 1; every other section falls to the default branch.
        $EnumSwitchMapping$0[TimelineSection.TIME.ordinal()] = 1;
    }
}
