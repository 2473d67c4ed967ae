package com.galnezo.reminderlist.features.reminders

import org.threeten.bp.ZonedDateTime

/**
 * The one-time reminder of a note: when it rings, and the relative offset it was picked with
 * (e.g. a day before), if any. An empty id marks a reminder that is not stored yet.
 */
data class Reminder2(
    val id: String,
    val timestamp: ZonedDateTime,
    val relativeTime: String?,
    val type: TaskKind,
    val createdAt: Long,
) : Sized {
    // integer key derived from the string id, like Reminder's
    override fun count() = id.hashCode()
}
