/*
 * Board lists to push, each wrapped in a BoardListModel, under "board_lists".
 */
package com.galnezo.reminderlist.core.networking.model

import com.squareup.moshi.Json

data class BoardListUpdateRequest(
    @Json(name = "board_lists") val lists: List<BoardListModel>
)
