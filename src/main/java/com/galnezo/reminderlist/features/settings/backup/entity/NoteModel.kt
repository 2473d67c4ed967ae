/*
 * Wraps a database Note with its tag ids, checklist and backup details as one backup item. It
 * answers SyncItem through the function members, leaving each paired property to its default.
 */
package com.galnezo.reminderlist.features.settings.backup.entity

import com.galnezo.reminderlist.core.db.entity.Note
import com.squareup.moshi.Json

/**
 * A note or task as a backup file holds it, with the ids of its tags and its checklist.
 */
data class NoteModel(
    @Json(name = "note")
    val note: Note,

    @Json(name = "tags")
    val tags: List<String>?,

    @Json(name = "checklist")
    val checklist: ChecklistModel?,

    @Json(name = "sync_id")
    val syncId: String?,

    @Json(name = "synced_at")
    val syncedAt: Long,

    @Json(name = "schema_version")
    val schemaVersion: Int?
) : SyncItem {
    /**
     * An item counts as being on the server once its note has a serverId.
     */
    override fun isOnServer(): Boolean = note.serverId != null

    override fun getSchemaVersionOrNull(): Int? = schemaVersion

    override fun getSyncIdOrNull(): String? = syncId

    override fun getSyncTimestamp(): Long = syncedAt

    /**
     * The note stores deletion as an Int; only 1 means deleted.
     */
    override val isDeleted: Boolean
        get() = note.isDeleted == 1

    override val type: BackupType
        get() = BackupType.NOTE

    /**
     * A note with id "abc" gets the key "abc note".
     */
    override fun getKey(): String = "${getItemId()} ${type.typeName}"

    override fun getItemId(): String = note.id

    /**
     * The file records NOTE's current version (1), not this model's schemaVersion field.
     */
    override fun toSyncFile(): SyncFile = SyncFile(type = type.typeName, note = this, schemaVersion = type.version)
}
