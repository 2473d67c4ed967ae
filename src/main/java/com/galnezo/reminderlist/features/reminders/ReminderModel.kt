package com.galnezo.reminderlist.features.reminders

import com.galnezo.reminderlist.core.db.entity.HasSetTag
import com.galnezo.reminderlist.core.db.entity.MiniTag
import k.b.a.f_2
import k.b.a.h_2
import k.b.a.t

data class Reminder(
    val id: String,
    val serverId: Int? = null,
    val title: String,
    val description: String,
    val repeatMode: Recurrence,
    val secondsOfDay: h_2,
    val metadata: ReminderMetadata,
    override val tags: Set<MiniTag>,

    val enabled: Boolean,
    val startDate: f_2,
    val endTimestamp: t?,

    val createdAt: t,
    val updatedAt: t,
    val createNoteWhenDone: Boolean,

    val deleted: Boolean,
    val showInTimeline: Boolean,
    val skipSync: Boolean,
    val syncedAt: Double? = null,
) : Sized, HasSetTag {
    // integer key derived from the string id
    private val keyHash = id.hashCode()

    /**
     * keyHash is computed once from id when the instance is built, and copy() with a new id
     * recomputes it. Different ids can produce the same value.
     */
    override fun count() = keyHash
}
