/*
 * Board lists from a GET, with the server ids of deleted lists; both default to empty.
 */
package com.galnezo.reminderlist.core.networking.model

import com.squareup.moshi.Json

data class BoardListGetResponse(
    @Json(name = "lists") override val lists: List<NBoardList> = emptyList(),
    @Json(name = "deleted_ids") val deletedIds: List<Int> = emptyList()
) : BoardListResponse
