/*
 * Wraps a Reminder with an optional list of tag strings, a sync id, a sync timestamp and a schema
 * version. It answers the SyncItem queries from those fields, taking server presence and deletion
 * from the Reminder.
 */
package com.galnezo.reminderlist.features.settings.backup.entity

import com.galnezo.reminderlist.core.db.entity.Reminder
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserReminderModel(
    @Json(name = "reminder")
    val reminder: Reminder,

    @Json(name = "tags")
    val tags: List<String>?,

    @Json(name = "sync_id")
    val syncId: String?,

    @Json(name = "synced_at")
    val syncedAt: Long,

    @Json(name = "schema_version")
    val schemaVersion: Int?
) : SyncItem {
    override fun isOnServer(): Boolean {
        return reminder.serverId != null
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
     * Only the value 1 marks the reminder deleted; any other value reads as live.
     */
    override val isDeleted: Boolean get() {
        return reminder.isDeleted == 1
    }

    override val type: BackupType get() {
        return BackupType.USER_REMINDER
    }

    /**
     * The key is item id, one space, then the USER_REMINDER type name, matching the format
     * TagModel uses.
     */
    override fun getKey(): String {
        return getItemId() + " " + getType().typeName
    }

    override fun getItemId(): String {
        return reminder.id
    }

    /**
     * Fills only the reminder payload of the SyncFile, with the schema version taken from
     * BackupType rather than the stored field.
     */
    override fun toSyncFile(): SyncFile {
        return SyncFile(type = getType().typeName, reminder = this, schemaVersion = getType().version)
    }
}
