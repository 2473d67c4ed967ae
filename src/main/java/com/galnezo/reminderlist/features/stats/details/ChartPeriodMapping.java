/*
 * Turns a ChartPeriod into a 1-based case number. Each table is indexed by ordinal() and sized by
 * values().length, so it stays correct if the constants are reordered.
 */
package com.galnezo.reminderlist.features.stats.details;

// Switch tables over ChartPeriod, one ascending and two descending.
public final class ChartPeriodMapping {
    /**
     * Ascending table: DAILY reads 1 and MONTHLY reads 3. A slot that is never set reads 0, the
     * int array default.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[ChartPeriod.values().length];
    public static final int[] $EnumSwitchMapping$1;
    public static final int[] $EnumSwitchMapping$2;

    static {
        $EnumSwitchMapping$0[ChartPeriod.DAILY.ordinal()] = 1;
        $EnumSwitchMapping$0[ChartPeriod.WEEKLY.ordinal()] = 2;
        $EnumSwitchMapping$0[ChartPeriod.MONTHLY.ordinal()] = 3;
        // Tables 1 and 2 hold the same reversed order. MONTHLY has ordinal 2, so it reads 1 here
        // but 3 in table 0.
        $EnumSwitchMapping$1 = new int[ChartPeriod.values().length];
        $EnumSwitchMapping$1[ChartPeriod.MONTHLY.ordinal()] = 1;
        $EnumSwitchMapping$1[ChartPeriod.WEEKLY.ordinal()] = 2;
        $EnumSwitchMapping$1[ChartPeriod.DAILY.ordinal()] = 3;
        $EnumSwitchMapping$2 = new int[ChartPeriod.values().length];
        $EnumSwitchMapping$2[ChartPeriod.MONTHLY.ordinal()] = 1;
        $EnumSwitchMapping$2[ChartPeriod.WEEKLY.ordinal()] = 2;
        $EnumSwitchMapping$2[ChartPeriod.DAILY.ordinal()] = 3;
    }
}
