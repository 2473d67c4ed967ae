package com.galnezo.reminderlist.features.timeline.repository

import com.galnezo.reminderlist.features.timeline.TimelineDrafts
import com.galnezo.reminderlist.features.timeline.TimelineNotes
import k.b.a.f_2

/**
 * Holds the notes and drafts found between startDate and endDate.
 */
data class TimelineResponse(
    val startDate: f_2,
    val endDate: f_2,
    val notes: TimelineNotes,
    val drafts: TimelineDrafts
)
