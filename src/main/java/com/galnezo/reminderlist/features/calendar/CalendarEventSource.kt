package com.galnezo.reminderlist.features.calendar

/**
 * Where a date selection came from; analyticsName is the "source" value of the select_date event.
 */
enum class CalendarEventSource(val analyticsName: String) {
    COLLAPSED_CALENDAR("collapsed_calendar"),
    EXPANDED_CALENDAR("expanded_calendar"),
    DATE_SWITCHER("date_switcher"),
    TIMELINE_ITEM("timeline_item"),
    TIMELINE_DATE("timeline_date"),
    TIMELINE_SWIPE("timeline_swipe"),
}
