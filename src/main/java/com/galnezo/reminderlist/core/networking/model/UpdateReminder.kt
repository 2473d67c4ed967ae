/*
 * Payload pairing a required reminder with optional tag ids, serialized by a Moshi-generated
 * adapter.
 */
package com.galnezo.reminderlist.core.networking.model

import com.galnezo.reminderlist.core.db.entity.Reminder
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UpdateReminder(
    @Json(name = "reminder") val reminder: Reminder,
    @Json(name = "tag_ids") val tags: List<Int>?,
)
