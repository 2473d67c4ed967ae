package com.galnezo.reminderlist.features.calendar;

/** An item with a label and a date, shown in the calendar. */
public interface CalendarItem {
    String getTitle();
    /**
     * The date the calendar shows this item under.
     */
    org.threeten.bp.LocalDate getDate();
}
