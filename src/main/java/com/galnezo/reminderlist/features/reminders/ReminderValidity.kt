/*
 * Carries whether a reminder check passed, plus an accompanying message.
 */
package com.galnezo.reminderlist.features.reminders

data class ReminderValidity(
    val valid: Boolean,
    val message: String = "",
)
