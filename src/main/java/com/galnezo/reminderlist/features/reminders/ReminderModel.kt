/*
 * Declares the domain reminder that the mappers convert. It holds the recurrence, time of day,
 * metadata and tags, plus enabled, deleted, timeline and sync flags. Through Sized it exposes an
 * integer key, and ReminderModel is an alias for it.
 */
package com.galnezo.reminderlist.features.reminders

import com.galnezo.reminderlist.core.db.entity.HasSetTag
import com.galnezo.reminderlist.core.db.entity.MiniTag
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.ZonedDateTime

data class Reminder(
    val id: String,
    val serverId: Int? = null,
    val title: String,
    val description: String,
    val repeatMode: Recurrence,
    val secondsOfDay: LocalTime,
    val metadata: ReminderMetadata,
    override val tags: Set<MiniTag>,

    val enabled: Boolean,
    val startDate: LocalDate,
    val endTimestamp: ZonedDateTime?,

    val createdAt: ZonedDateTime,
    val updatedAt: ZonedDateTime,
    val createNoteWhenDone: Boolean,

    val deleted: Boolean,
    val showInTimeline: Boolean,
    val skipSync: Boolean,
    val syncedAt: Double? = null,
) : Sized, HasSetTag {
    // integer key derived from the string id
    private val keyHash = id.hashCode()

    /**
     * This is id.hashCode(), the same number toRepeatingReminder uses as broadcastId.
     */
    override fun count() = keyHash
}

typealias ReminderModel = Reminder
