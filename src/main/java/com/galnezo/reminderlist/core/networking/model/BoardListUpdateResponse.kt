/*
 * The board lists the server stored, as PushedBoardList entries under "ids"; empty by default.
 */
package com.galnezo.reminderlist.core.networking.model

import com.galnezo.reminderlist.core.db.entity.PushedBoardList
import com.squareup.moshi.Json

data class BoardListUpdateResponse(
    @Json(name = "ids") val ids: List<PushedBoardList> = emptyList()
)
