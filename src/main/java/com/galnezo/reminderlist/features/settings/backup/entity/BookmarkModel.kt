/*
 * Wraps a bookmark with its tags, optional checklist and sync metadata for backups, mapped to JSON
 * through Moshi. It exposes the data through SyncItem, so sync code can key, date and classify it.
 */
package com.galnezo.reminderlist.features.settings.backup.entity

import com.galnezo.reminderlist.core.db.entity.Bookmark
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BookmarkModel(
    @Json(name = "bookmark") val bookmark: Bookmark,
    @Json(name = "tags") val tags: List<String>,
    @Json(name = "checklist") val checklist: ChecklistModel?,
    @Json(name = "sync_id") val syncId: String?,
    @Json(name = "synced_at") val syncedAt: Long,
    @Json(name = "schema_version") val schemaVersion: Int?
) : SyncItem {
    override fun hasServerId(): Boolean = bookmark.serverId != null

    override val version: Int?
        get() = schemaVersion

    override val syncKey: String?
        get() = syncId

    override val timestamp: Long
        get() = syncedAt

    /**
     * Only an isDeleted value of exactly 1 counts as deleted.
     */
    override val isDeleted: Boolean
        get() = bookmark.isDeleted == 1

    override val type: BackupType
        get() = BackupType.BOOKMARK

    /**
     * For example, a bookmark id of "k7" gives "k7", then a space, then the key of
     * BackupType.BOOKMARK.
     */
    override val label: String
        get() = "$name ${type.key}"

    override val name: String
        get() = bookmark.id

    override fun toSyncFile(): SyncFile = SyncFile(
        type = type.key,
        bookmark = this,
        schemaVersion = type.schemaVersion
    )
}
