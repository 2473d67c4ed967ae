package com.galnezo.reminderlist.core.networking.model

import com.squareup.moshi.Json

/**
 * A note's place in a board list: the list's server id and the note's order in it.
 */
data class BoardListOrder(
    @Json(name = "id") val id: Int,
    @Json(name = "order") val order: Double
)
