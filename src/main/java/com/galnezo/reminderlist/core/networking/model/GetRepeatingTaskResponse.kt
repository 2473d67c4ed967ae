package com.galnezo.reminderlist.core.networking.model

import com.galnezo.reminderlist.core.db.entity.Tag
import com.squareup.moshi.Json

/**
 * GET /repeating_task: the tasks with their tags and board lists, and the server ids of deleted
 * tasks.
 */
data class GetRepeatingTaskResponse(
    @Json(name = "tasks") val tasks: List<GetRepeatingTask> = emptyList(),
    @Json(name = "tags") override val tags: List<Tag>?,
    @Json(name = "lists") override val lists: List<NBoardList>?,
    @Json(name = "ids") val ids: List<Int>?
) : TagSyncResponse, BoardListResponse
