/*
 * An immutable value holding four int counts. getDisplayedCount sums three of them, while
 * equality, hashing and the string form use all four.
 */
package com.galnezo.reminderlist.features.timeline;

public final class TimelineCardCounts {
    /**
     * This field has no getter; it is read only through getDisplayedCount, equals, hashCode and
     * toString.
     */
    private final int totalToday;
    private final int remainingToday;
    private final int unplanned;
    private final int overdue;

    public TimelineCardCounts(int totalToday, int remainingToday, int unplanned, int overdue) {
        this.totalToday = totalToday;
        this.remainingToday = remainingToday;
        this.unplanned = unplanned;
        this.overdue = overdue;
    }

    public final int getOverdue() {
        return overdue;
    }

    public final int getRemainingToday() {
        return remainingToday;
    }

    public final int getUnplanned() {
        return unplanned;
    }

    /**
     * Leaves out remainingToday. For example, totalToday 5, remainingToday 2, unplanned 3 and
     * overdue 1 give 9. A very large sum wraps on int overflow.
     */
    public final int getDisplayedCount() {
        return totalToday + unplanned + overdue;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TimelineCardCounts)) {
            return false;
        }
        TimelineCardCounts that = (TimelineCardCounts) other;
        return totalToday == that.totalToday
                && remainingToday == that.remainingToday
                && unplanned == that.unplanned
                && overdue == that.overdue;
    }

    @Override
    public int hashCode() {
        // Seeds with totalToday, then multiplies by 31 before adding each further field; all four
        // counts at 1 give 30784.
        int result = totalToday;
        result = (result * 31) + remainingToday;
        result = (result * 31) + unplanned;
        return (result * 31) + overdue;
    }

    @Override
    public String toString() {
        return "TimelineCardCounts(totalToday=" + totalToday + ", remainingToday=" + remainingToday
                + ", unplanned=" + unplanned + ", overdue=" + overdue + ")";
    }
}
