package com.galnezo.reminderlist.core.networking.model

import com.squareup.moshi.Json

/**
 * What the server deleted: the list and, when asked to, the notes and repeating tasks in it.
 */
data class DeleteBoardListResponse(
    @Json(name = "board_list_id") val boardListId: Int,
    @Json(name = "note_ids") val noteIds: List<Int>?,
    @Json(name = "repeating_task_ids") val repeatingTaskIds: List<Int>?
)
