/*
 * Payload pairing a required note with optional tag ids, reminders, checklist id and list
 * placement; Moshi generates its JSON adapter.
 */
package com.galnezo.reminderlist.core.networking.model

import com.galnezo.reminderlist.core.db.entity.Note
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UpdateNote(
    @Json(name = "note") val note: Note,
    @Json(name = "tag_ids") val tags: List<Int>?,
    @Json(name = "reminders") val reminders: List<ReminderToPush>?,
    @Json(name = "checklist_id") val checklistId: Int?,
    @Json(name = "board_list") val list: BoardListOrder?
)
