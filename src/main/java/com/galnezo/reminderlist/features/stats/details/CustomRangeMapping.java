package com.galnezo.reminderlist.features.stats.details;

// Switch table over DateRange that only distinguishes CUSTOM.
public final class CustomRangeMapping {
    public static final int[] $EnumSwitchMapping$0 = new int[DateRange.values().length];

    static {
        // Only CUSTOM is 1; every preset range stays 0 and falls to the default branch.
        $EnumSwitchMapping$0[DateRange.CUSTOM.ordinal()] = 1;
    }
}
