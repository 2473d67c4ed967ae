package com.galnezo.reminderlist.features.calendar.sync

/**
 * Decides which calendar events may become a task or carry a done state in the app.
 */
object CalendarEventFilter {
    /**
     * Only events that support actions (those with a title) are accepted.
     */
    fun isAccepted(event: CalendarEventInstance): Boolean = event.supportsActions()
}
