package com.galnezo.reminderlist.core.networking.model

import androidx.room.ColumnInfo
import com.galnezo.reminderlist.core.db.entity.PushedChecklist
import com.squareup.moshi.Json

/**
 * A checklist the server stored: its local id, server id and sync time, its lines (items) the
 * same way, and the local ids of checklists it replaced.
 */
data class PushedChecklistModel(
    @Json(name = "id") val id: String,
    @Json(name = "server_id") val serverId: Int,
    @Json(name = "updated_at") val updatedAt: Long,
    @Json(name = "synced_at") val syncedAt: Double,
    @Json(name = "lines") val lines: List<PushedChecklistLine> = emptyList(),
    @Json(name = "deleted_ids") val deletedIds: List<String>?
) {
    fun toPushedChecklist(): PushedChecklist = PushedChecklist(id, serverId, updatedAt, syncedAt)

    fun getIdsToDelete(): List<String> = deletedIds.orEmpty()
}

/**
 * A checklist item (line) the server stored; its sync fields are written to the item's row.
 */
data class PushedChecklistLine(
    @Json(name = "id") val id: String,
    @Json(name = "server_id") @ColumnInfo(name = "server_id") val serverId: Int,
    @Json(name = "synced_at") @ColumnInfo(name = "synced_at") val syncedAt: Double
)
