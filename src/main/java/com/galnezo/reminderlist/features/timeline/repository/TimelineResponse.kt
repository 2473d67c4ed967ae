/*
 * Carries the notes and drafts returned for a timeline request, with the start and end dates of
 * that range.
 */
package com.galnezo.reminderlist.features.timeline.repository

import com.galnezo.reminderlist.features.timeline.TimelineDrafts
import com.galnezo.reminderlist.features.timeline.TimelineNotes
import org.threeten.bp.LocalDate

data class TimelineResponse(
    val startDate: LocalDate,
    val endDate: LocalDate,
    val notes: TimelineNotes,
    val drafts: TimelineDrafts
)
