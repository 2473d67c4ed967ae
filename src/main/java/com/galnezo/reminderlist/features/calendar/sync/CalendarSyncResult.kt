/*
 * One-off UI events for calendar sync: a successful update, or a request to clear focus.
 */
package com.galnezo.reminderlist.features.calendar.sync

import com.galnezo.reminderlist.core.TransientEvents.TransientEvent

sealed class CalendarSyncResult : TransientEvent {

    object UpdateSuccess : CalendarSyncResult()

    object ClearFocus : CalendarSyncResult()
}
