/*
 * Immutable snapshot of one repetition setup. RepeatPanel.Reducer and autoFix change it by copying
 * it with a new mode, metadata or dates.
 */
package com.galnezo.reminderlist.features.reminders.datefields

import com.galnezo.reminderlist.features.reminders.Recurrence
import com.galnezo.reminderlist.features.reminders.ReminderMetadata
import org.threeten.bp.LocalDate
import org.threeten.bp.ZonedDateTime

data class RepetitionState(
    val mode: Recurrence,
    val metadata: ReminderMetadata,
    val startTime: LocalDate,
    val endTime: ZonedDateTime?,
)
