package com.galnezo.reminderlist.core.networking.model

import com.galnezo.reminderlist.core.db.entity.Note
import com.squareup.moshi.Json

/**
 * A note from the server with the server ids of its tags and its checklist, reminders and board
 * list place.
 */
data class GetNote(
    @Json(name = "note") val note: Note,
    @Json(name = "tag_ids") val tagIds: List<Int>?,
    @Json(name = "checklist") val checklist: ChecklistModel?,
    @Json(name = "reminders") override val reminders: List<ReminderToPush>?,
    @Json(name = "board_list") val boardList: BoardListOrder?
) : NoteReminders
