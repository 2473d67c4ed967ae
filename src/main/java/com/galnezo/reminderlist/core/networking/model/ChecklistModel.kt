package com.galnezo.reminderlist.core.networking.model

import com.galnezo.reminderlist.core.db.entity.Checklist
import com.galnezo.reminderlist.core.db.entity.ChecklistItem
import com.squareup.moshi.Json

/**
 * A checklist with its items, as the server sends it along with a note, task or bookmark.
 */
data class ChecklistModel(
    @Json(name = "checklist") val checklist: Checklist,
    @Json(name = "items") val items: List<ChecklistItem>
)
