package com.galnezo.reminderlist.core.networking.model

import com.squareup.moshi.Json

/**
 * The ids the server changed since a time, per kind, for a full sync.
 */
data class PolledIdsResponse(
    @Json(name = "total") val total: Int,
    @Json(name = "notes") val notes: List<PolledId>?,
    @Json(name = "tags") val tags: List<PolledId>?,
    @Json(name = "bookmarks") val bookmarks: List<PolledId>?,
    @Json(name = "reminders") val reminders: List<PolledId>?,
    @Json(name = "repeating_tasks") val repeatingTasks: List<PolledId>?,
    @Json(name = "board_lists") val boardLists: List<PolledId>?,
    @Json(name = "checklists") val checklists: List<PolledId>?,
    @Json(name = "checklist_items") val checklistItems: List<PolledId>?
)
