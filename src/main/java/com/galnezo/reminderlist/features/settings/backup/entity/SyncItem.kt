package com.galnezo.reminderlist.features.settings.backup.entity

/**
 * One item of the local database as it is backed up to a file of its own.
 *
 * Tag and reminder models answer through the functions (isOnServer(), getSyncIdOrNull()...), board
 * list and bookmark models through the properties (hasServerId(), syncKey...). Each pair defaults
 * to the other, so a model overrides one member of every pair.
 */
interface SyncItem {
    /** True once the item carries a server id: then the account sync owns it. */
    fun isOnServer(): Boolean = hasServerId()
    fun hasServerId(): Boolean = isOnServer()

    fun getSchemaVersionOrNull(): Int? = version
    val version: Int? get() = getSchemaVersionOrNull()

    /** Id of the backup file that holds the item, when it has one. */
    fun getSyncIdOrNull(): String? = syncKey
    val syncKey: String? get() = getSyncIdOrNull()

    /** Time of this snapshot, in epoch seconds. */
    fun getSyncTimestamp(): Long = timestamp
    val timestamp: Long get() = getSyncTimestamp()

    /** The name of the backup file: the item id and the type name, separated by a space. */
    fun getKey(): String = label
    val label: String get() = getKey()

    fun getItemId(): String = name
    val name: String get() = getItemId()

    val isDeleted: Boolean

    val type: BackupType

    fun toSyncFile(): SyncFile
}

fun SyncItem.isDeleted(): Boolean = isDeleted

fun SyncItem.getType(): BackupType = type

/** The backup file id, null while the item was never uploaded. */
val SyncItem.fileId: String? get() = getSyncIdOrNull()

val SyncItem.itemId: String get() = getItemId()

val SyncItem.syncedAt: Long get() = getSyncTimestamp()

val SyncItem.fileName: String get() = getKey()

/** The content written to the backup file. */
val SyncItem.data: SyncFile get() = toSyncFile()
