package com.galnezo.reminderlist.core.networking.model

import com.galnezo.reminderlist.core.db.entity.RepeatingTask
import com.galnezo.reminderlist.core.db.entity.RepeatingTaskInstance
import com.galnezo.reminderlist.core.db.entity.Tag
import com.squareup.moshi.Json

/**
 * A repeating task to create or update. Tags not on the server yet are sent whole (tags), the
 * others by server id (syncedTags); the checklist and board list are sent whole only while they
 * have no server id. reminders are the instances already created on this device.
 */
data class CreateRepeatingTaskRequest(
    @Json(name = "task") val task: RepeatingTask,
    @Json(name = "tags") val tags: List<Tag>,
    @Json(name = "checklist") val checklist: UpdateChecklist?,
    @Json(name = "unsynced_list") val unsyncedList: BoardListModel?,
    @Json(name = "synced_tags") val syncedTags: List<Int>,
    @Json(name = "server_id") val serverId: Int?,
    @Json(name = "reminder") val reminder: String?,
    @Json(name = "board_list") val boardList: RepeatingTaskBoardList,
    @Json(name = "finished") val finished: Boolean,
    @Json(name = "reminders") val reminders: List<RepeatingTaskInstance>? = null
)
