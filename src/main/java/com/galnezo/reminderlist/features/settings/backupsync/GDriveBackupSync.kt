/*
 * Stores Google Drive backup sync records through the app database's sync DAO. Lookups pass
 * straight to the DAO, and saveBackup writes only when the incoming record is newer than the
 * newest stored one for its itemId.
 */
package com.galnezo.reminderlist.features.settings.backupsync

import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.core.db.dao.GDriveSyncDao
import com.galnezo.reminderlist.core.db.entity.ForBackup
import com.galnezo.reminderlist.core.db.entity.GDriveSync
import com.galnezo.reminderlist.util.logInfo

class GDriveBackupSync : BackupSyncSource {

    private val dao: GDriveSyncDao = ReflogApp.getAppDatabase().gDriveSyncDao()

    override fun findBackup(id: String): ForBackup? {
        return dao.findByAccountName(id)
    }

    override fun findGDriveSync(id: String): ForBackup? {
        return dao.findByDriveId(id)
    }

    override fun deleteBackup(id: String) {
        dao.countByAccount(id)
    }

    override fun saveBackup(item: ForBackup) {
        // Several rows may match the item id, and only the one with the latest syncedAt is
        // compared.
        val exist = dao.findByAccounts(listOf(item.itemId)).maxByOrNull { it.syncedAt }
        if (exist == null) {
            dao.insertSync(item.toGDriveSync())
        } else {
            // Equal timestamps also skip, so saving the same record twice writes it once.
            if (exist.syncedAt >= item.syncedAt) {
                logInfo { "We already have updated ${item.itemId} in db. No sync" }
                return
            }
            dao.updateSync(item.toGDriveSync())
        }
    }

    private fun ForBackup.toGDriveSync() = GDriveSync(itemId, syncId, syncedAt)

}
