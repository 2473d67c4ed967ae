package com.galnezo.reminderlist.features.reminders.datefields

import com.galnezo.reminderlist.features.reminders.Recurrence
import com.galnezo.reminderlist.features.reminders.ReminderMetadata
import k.b.a.f_2
import k.b.a.t

/**
 * Field order matters because RepeatPanel.bindState destructures this by position.
 */
internal data class RepetitionState(
    val mode: Recurrence,
    val metadata: ReminderMetadata,
    val startTime: f_2,
    val endTime: t?,
)
