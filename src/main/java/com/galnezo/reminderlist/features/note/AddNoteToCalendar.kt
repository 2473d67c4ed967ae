/*
 * Transient event carrying a note to be added to a calendar.
 */
package com.galnezo.reminderlist.features.note

import com.galnezo.reminderlist.core.TransientEvents

data class AddNoteToCalendar(
    val note: Note2
): TransientEvents.TransientEvent
