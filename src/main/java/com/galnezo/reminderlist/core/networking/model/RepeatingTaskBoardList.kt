package com.galnezo.reminderlist.core.networking.model

import com.squareup.moshi.Json

/**
 * The board list of a repeating task, by server id; null when it has none or it is not on the
 * server yet.
 */
data class RepeatingTaskBoardList(
    @Json(name = "id") val id: Int?
)
