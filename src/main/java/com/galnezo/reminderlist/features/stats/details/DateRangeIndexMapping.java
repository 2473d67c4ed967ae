/*
 * Maps each DateRange ordinal to a case number one higher, from CUSTOM at 1 to LAST_6MONTHS at 10,
 * so the case numbers follow declaration order.
 */
package com.galnezo.reminderlist.features.stats.details;

// Switch table over DateRange in declaration order.
public final class DateRangeIndexMapping {
    /**
     * The table is indexed by ordinal(). Since getCode equals the ordinal for every constant, each
     * entry is also the code plus one; for example, LAST_WEEK has code 4 and reads 5.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[DateRange.values().length];

    static {
        $EnumSwitchMapping$0[DateRange.CUSTOM.ordinal()] = 1;
        $EnumSwitchMapping$0[DateRange.LAST_7DAYS.ordinal()] = 2;
        $EnumSwitchMapping$0[DateRange.LAST_15DAYS.ordinal()] = 3;
        $EnumSwitchMapping$0[DateRange.LAST_30DAYS.ordinal()] = 4;
        $EnumSwitchMapping$0[DateRange.LAST_WEEK.ordinal()] = 5;
        $EnumSwitchMapping$0[DateRange.LAST_2WEEKS.ordinal()] = 6;
        $EnumSwitchMapping$0[DateRange.LAST_4WEEKS.ordinal()] = 7;
        $EnumSwitchMapping$0[DateRange.LAST_MONTH.ordinal()] = 8;
        $EnumSwitchMapping$0[DateRange.LAST_3MONTHS.ordinal()] = 9;
        $EnumSwitchMapping$0[DateRange.LAST_6MONTHS.ordinal()] = 10;
    }
}
