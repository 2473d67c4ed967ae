package com.galnezo.reminderlist.core.networking.model

import com.squareup.moshi.Json

/**
 * A note's reminder on the wire: its id, its time in epoch seconds and its relative time, if any.
 */
data class ReminderToPush(
    @Json(name = "list_id") val listId: String?,
    @Json(name = "due_date") val dueDate: Long,
    @Json(name = "title") val title: String?
)
