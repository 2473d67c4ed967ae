/*
 * Wraps one board list under "board_list", the shape that update requests send.
 */
package com.galnezo.reminderlist.core.networking.model

import com.squareup.moshi.Json

data class BoardListModel(
    @Json(name = "board_list") val boardList: NBoardList
)
