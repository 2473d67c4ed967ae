/*
 * Immutable data holder for the state of one optional relative reminder and its related settings.
 */
package com.galnezo.reminderlist.features.reminders.datefields

import org.threeten.bp.ZonedDateTime

data class SingleReminderState(
    val enabled: Boolean,
    val reminder: SingleRelativeReminder?,
    val baseTime: ZonedDateTime,
    val totalReminders: Int,
    val option: TimingKind
)
