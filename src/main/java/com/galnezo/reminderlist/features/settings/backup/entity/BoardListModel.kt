/*
 * Wraps a board list with its sync metadata for backups, mapped to JSON through Moshi. It exposes
 * the data through the SyncItem interface, so sync code can key, date and classify it.
 */
package com.galnezo.reminderlist.features.settings.backup.entity

import com.galnezo.reminderlist.core.networking.model.NBoardList
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BoardListModel(
    @Json(name = "board_list") val boardList: NBoardList,
    @Json(name = "sync_id") val syncId: String?,
    @Json(name = "synced_at") val syncedAt: Long,
    @Json(name = "schema_version") val schemaVersion: Int?
) : SyncItem {
    override fun hasServerId(): Boolean = boardList.serverId != null

    override val version: Int?
        get() = schemaVersion

    override val syncKey: String?
        get() = syncId

    override val timestamp: Long
        get() = syncedAt

    /**
     * Only a deleted value of exactly 1 counts as deleted.
     */
    override val isDeleted: Boolean
        get() = boardList.deleted == 1

    override val type: BackupType
        get() = BackupType.BOARD_LIST

    override val label: String
        get() = "$name ${type.key}"

    override val name: String
        get() = boardList.id

    /**
     * The SyncFile schemaVersion comes from BackupType.BOARD_LIST, not from this model's own
     * schemaVersion, which may be null.
     */
    override fun toSyncFile(): SyncFile = SyncFile(
        type = type.key,
        boardList = this,
        schemaVersion = type.schemaVersion
    )
}
