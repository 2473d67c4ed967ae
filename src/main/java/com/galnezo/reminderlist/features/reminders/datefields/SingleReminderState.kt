package com.galnezo.reminderlist.features.reminders.datefields

import k.b.a.t

/**
 * reminder may be null whatever enabled holds; baseTime never is.
 */
internal data class SingleReminderState(
    val enabled: Boolean,
    val reminder: SingleRelativeReminder?,
    val baseTime: t,
    val totalReminders: Int,
    val option: TimingKind
)
