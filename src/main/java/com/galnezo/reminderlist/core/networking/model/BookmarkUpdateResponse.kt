package com.galnezo.reminderlist.core.networking.model

import com.galnezo.reminderlist.core.db.entity.PushedBookmark
import com.squareup.moshi.Json

/**
 * The bookmarks the server stored, with their server ids and sync times.
 */
data class BookmarkUpdateResponse(
    @Json(name = "server_ids") val serverIds: List<PushedBookmark> = emptyList()
)
