package com.galnezo.reminderlist.core.networking.model

import com.squareup.moshi.Json

/**
 * A board list as the server sends and receives it. deleted and archived are 0/1 flags.
 */
data class NBoardList(
    @Json(name = "id") val id: String,
    @Json(name = "server_id") val serverId: Int?,
    @Json(name = "board_id") val boardId: String,
    @Json(name = "title") val title: String,
    @Json(name = "color") val color: String?,
    @Json(name = "sort_order") val sortOrder: Int,
    @Json(name = "list_order") val order: Float,
    @Json(name = "updated_at") val updatedAt: Long,
    @Json(name = "created_at") val createdAt: Long,
    @Json(name = "is_deleted") val deleted: Int,
    @Json(name = "archived") val archived: Int,
    @Json(name = "synced_at") val syncedAt: Double?
)
