package com.galnezo.reminderlist.core.networking.model

import com.galnezo.reminderlist.core.db.entity.Checklist
import com.galnezo.reminderlist.core.db.entity.ChecklistItem
import com.squareup.moshi.Json

/**
 * A checklist with its items (lines) as it is pushed to the server.
 */
data class UpdateChecklist(
    @Json(name = "checklist") val checklist: Checklist,
    @Json(name = "lines") val lines: List<ChecklistItem>
)
