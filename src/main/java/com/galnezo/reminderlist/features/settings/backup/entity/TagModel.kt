/*
 * Wraps a Tag with its sync id, sync timestamp and schema version, and answers the SyncItem
 * queries from those fields. Server presence and deletion are read from the Tag itself.
 */
package com.galnezo.reminderlist.features.settings.backup.entity

import com.galnezo.reminderlist.core.db.entity.Tag
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TagModel(
    @Json(name = "tag")
    val tag: Tag,

    @Json(name = "sync_id")
    val syncId: String?,

    @Json(name = "synced_at")
    val syncedAt: Long,

    @Json(name = "schema_version")
    val schemaVersion: Int?
) : SyncItem {
    override fun isOnServer(): Boolean {
        return tag.serverId != null
    }

    override fun getSchemaVersionOrNull(): Int? {
        return schemaVersion
    }

    override fun getSyncIdOrNull(): String? {
        return syncId
    }

    override fun getSyncTimestamp(): Long {
        return syncedAt
    }

    /**
     * Only the value 1 counts as deleted; any other number reads as not deleted.
     */
    override val isDeleted: Boolean get() {
        return tag.isDeleted == 1
    }

    override val type: BackupType get() {
        return BackupType.TAG
    }

    /**
     * Joins item id and type name with one space, so id "a1" gives "a1 " followed by the TAG type
     * name.
     */
    override fun getKey(): String {
        return "${getItemId()} ${getType().typeName}"
    }

    override fun getItemId(): String {
        return tag.id
    }

    /**
     * Only the tag payload and schema version are set, and the version comes from BackupType
     * rather than this model's stored schemaVersion.
     */
    override fun toSyncFile(): SyncFile {
        return SyncFile(type = getType().typeName, tag = this, schemaVersion = getType().version)
    }
}
