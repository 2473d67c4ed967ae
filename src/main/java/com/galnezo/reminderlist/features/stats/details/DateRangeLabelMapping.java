/*
 * Gives the nine preset ranges case numbers 1 to 9 in declaration order and moves CUSTOM to 10, so
 * CUSTOM is the highest case.
 */
package com.galnezo.reminderlist.features.stats.details;

// Switch table over DateRange: the preset ranges first, CUSTOM last.
public final class DateRangeLabelMapping {
    public static final int[] $EnumSwitchMapping$0 = new int[DateRange.values().length];

    static {
        $EnumSwitchMapping$0[DateRange.LAST_7DAYS.ordinal()] = 1;
        $EnumSwitchMapping$0[DateRange.LAST_15DAYS.ordinal()] = 2;
        $EnumSwitchMapping$0[DateRange.LAST_30DAYS.ordinal()] = 3;
        $EnumSwitchMapping$0[DateRange.LAST_WEEK.ordinal()] = 4;
        $EnumSwitchMapping$0[DateRange.LAST_2WEEKS.ordinal()] = 5;
        $EnumSwitchMapping$0[DateRange.LAST_4WEEKS.ordinal()] = 6;
        $EnumSwitchMapping$0[DateRange.LAST_MONTH.ordinal()] = 7;
        $EnumSwitchMapping$0[DateRange.LAST_3MONTHS.ordinal()] = 8;
        $EnumSwitchMapping$0[DateRange.LAST_6MONTHS.ordinal()] = 9;
        // CUSTOM has ordinal 0 but is numbered last. Each preset therefore reads one less than in
        // DateRangeIndexMapping; for example, LAST_7DAYS reads 1 here and 2 there.
        $EnumSwitchMapping$0[DateRange.CUSTOM.ordinal()] = 10;
    }
}
