package com.galnezo.reminderlist.core.networking.model

import com.squareup.moshi.Json

/**
 * The checklists the server stored, and the local ids of checklist items it deleted.
 */
data class UpdateChecklistResponse(
    @Json(name = "checklists") val checklists: List<PushedChecklistModel> = emptyList(),
    @Json(name = "pointed_items") val pointedItems: List<String>?
)
