package com.galnezo.reminderlist.core.networking.model

import com.squareup.moshi.Json

/**
 * The server id of the deleted repeating task and of the note instances deleted with it.
 */
data class DeleteRepeatingTaskResponse(
    @Json(name = "task_id") val taskId: Int,
    @Json(name = "note_ids") val noteIds: List<Int>?
)
