/*
 * Lists the selectable date ranges, each with a fixed integer code from 0 to 9 that getCode
 * returns.
 */
package com.galnezo.reminderlist.features.stats.details;

public enum DateRange {
    CUSTOM(0),
    LAST_7DAYS(1),
    LAST_15DAYS(2),
    LAST_30DAYS(3),
    LAST_WEEK(4),
    LAST_2WEEKS(5),
    LAST_4WEEKS(6),
    LAST_MONTH(7),
    LAST_3MONTHS(8),
    LAST_6MONTHS(9);

    /**
     * This matches the ordinal for every constant, but it is stored apart from it, so reordering
     * the constants would not change a code.
     */
    private final int code;

    DateRange(int code) {
        this.code = code;
    }

    public final int getCode() {
        return code;
    }
}
