package com.galnezo.reminderlist.core.networking.model

import com.squareup.moshi.Json

/**
 * The server ids, per kind, that are missing or outdated locally and should be sent in full.
 */
data class FullSyncRequest(
    @Json(name = "note") val note: List<Int>? = null,
    @Json(name = "tag") val tag: List<Int>? = null,
    @Json(name = "bookmark") val bookmark: List<Int>? = null,
    @Json(name = "reminder") val reminder: List<Int>? = null,
    @Json(name = "repeating_task") val repeatingTask: List<Int>? = null,
    @Json(name = "board_list") val boardList: List<Int>? = null
)
