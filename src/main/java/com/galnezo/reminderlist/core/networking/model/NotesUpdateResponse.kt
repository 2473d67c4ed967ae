package com.galnezo.reminderlist.core.networking.model

import com.galnezo.reminderlist.core.db.entity.PushedNote
import com.squareup.moshi.Json

/**
 * The notes the server stored, with their server ids and sync times.
 */
data class NotesUpdateResponse(
    @Json(name = "notes") val notes: List<PushedNote> = emptyList()
)
