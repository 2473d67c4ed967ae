package com.galnezo.reminderlist.features.reminders.datefields

import k.b.a.t

/**
 * With no pattern the reminder is custom, and only absTimestamp is shown.
 */
data class SingleRelativeReminder (
        val pattern: String? = null,
        val absTimestamp: t)
