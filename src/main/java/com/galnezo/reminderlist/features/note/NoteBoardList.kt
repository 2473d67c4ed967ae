/*
 * Moshi-serializable link from a note to a list, with its ordering value.
 */
package com.galnezo.reminderlist.features.note

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NoteBoardList(
    @Json(name="list_id")
    val listId: String,
    @Json(name="list_order")
    val order: Float
)
