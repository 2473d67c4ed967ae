package com.galnezo.reminderlist.features.settings.backupsync

import com.galnezo.reminderlist.core.db.entity.ForBackup

/**
 * The record of a backup place: for each item, the file that holds it and when it was written.
 */
interface BackupSyncSource {
    /** The record of the backup file [id]. */
    fun findBackup(id: String): ForBackup?

    /** The record of the item [id]. */
    fun findGDriveSync(id: String): ForBackup?

    /** Drops the record of the backup file [id]. */
    fun deleteBackup(id: String)

    fun saveBackup(item: ForBackup)
}
