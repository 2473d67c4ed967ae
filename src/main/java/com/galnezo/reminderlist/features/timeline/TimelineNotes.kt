/*
 * Holds the timeline's notes together with checklist entries keyed by string; both default to
 * empty.
 */
package com.galnezo.reminderlist.features.timeline

import com.galnezo.reminderlist.features.note.Note2
import com.galnezo.reminderlist.features.timeline.repository.ChecklistEntry

data class TimelineNotes(
    val notes: List<Note2> = emptyList(),
    val checklists: Map<String, ChecklistEntry> = emptyMap(),
)
