package com.galnezo.reminderlist.core.networking.model

import com.galnezo.reminderlist.core.db.entity.Tag
import com.squareup.moshi.Json

/**
 * The stored repeating task with the tags and board lists it refers to, the note instances the
 * server generated for it and the server ids of notes to delete.
 */
data class CreateRepeatingTaskResponse(
    @Json(name = "task") val task: GetRepeatingTask,
    @Json(name = "tags") override val tags: List<Tag>?,
    @Json(name = "board_lists") override val lists: List<NBoardList>?,
    @Json(name = "notes") val notes: List<GetNote>?,
    @Json(name = "notes_to_delete") val notesToDelete: List<Int>?
) : TagSyncResponse, BoardListResponse
