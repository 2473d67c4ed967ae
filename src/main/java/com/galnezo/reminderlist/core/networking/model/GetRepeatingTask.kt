package com.galnezo.reminderlist.core.networking.model

import com.galnezo.reminderlist.core.db.entity.RepeatingTask
import com.squareup.moshi.Json

/**
 * A repeating task from the server with the server ids of its tags, its reminder pattern
 * (notificationTimes), checklist and board list.
 */
data class GetRepeatingTask(
    @Json(name = "task") val task: RepeatingTask,
    @Json(name = "tag_ids") val tagIds: List<Int>?,
    @Json(name = "notification_times") val notificationTimes: String?,
    @Json(name = "checklist") val checklist: ChecklistModel?,
    @Json(name = "board_list") val boardList: RepeatingTaskBoardList?
)
