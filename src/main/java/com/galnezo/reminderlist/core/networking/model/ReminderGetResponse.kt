package com.galnezo.reminderlist.core.networking.model

import com.galnezo.reminderlist.core.db.entity.Tag
import com.squareup.moshi.Json

/**
 * GET /reminders: the reminders with the tags they refer to, and the server ids of deleted
 * reminders (the same shape as the reminders section of a poll).
 */
data class ReminderGetResponse(
    @Json(name = "tags") override val tags: List<Tag>?,
    @Json(name = "reminders") val reminders: List<UpdateReminder> = emptyList(),
    @Json(name = "note_lookup") val noteLookup: List<Int>?
) : TagSyncResponse
