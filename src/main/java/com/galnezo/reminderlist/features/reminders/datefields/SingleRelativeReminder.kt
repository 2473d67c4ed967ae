/*
 * Pairs an optional pattern with a reminder's absolute time; custom reminders leave the pattern
 * null.
 */
package com.galnezo.reminderlist.features.reminders.datefields

import org.threeten.bp.ZonedDateTime

data class SingleRelativeReminder (
        val pattern: String? = null,
        val absTimestamp: ZonedDateTime)
