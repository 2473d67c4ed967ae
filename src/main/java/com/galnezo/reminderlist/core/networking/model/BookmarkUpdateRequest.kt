/*
 * Bookmarks to push, each with its tag server ids and checklist server id.
 */
package com.galnezo.reminderlist.core.networking.model

import com.squareup.moshi.Json

data class BookmarkUpdateRequest(
    @Json(name = "bookmarks") val bookmarks: List<UpdateBookmark>
)
