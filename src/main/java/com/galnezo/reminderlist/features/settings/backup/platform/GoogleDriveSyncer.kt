/*
 * Backs up local records to Google Drive and restores them from it, using the Drive sign-in helper
 * and a single sync database shared by every method. Upload and download each build a fresh
 * DriveSyncClient and handle tags first; a tag failure aborts the run, and board lists, notes,
 * user reminders and bookmarks then follow in that fixed order. Upload pushes or deletes each sync
 * entry not yet marked as on the server. Download searches Drive per type, removes duplicate
 * files, fetches only files the sync database says are outdated, and saves their contents. Remote
 * calls run through SignedInRunner.runSignedIn.
 */
package com.galnezo.reminderlist.features.settings.backup.platform

import android.content.Context
import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.core.db.entity.GDriveSync
import com.galnezo.reminderlist.features.settings.backup.entity.BackupSearchFile
import com.galnezo.reminderlist.features.settings.backup.entity.BackupType
import com.galnezo.reminderlist.features.settings.backup.entity.SyncItem
import com.galnezo.reminderlist.features.settings.backup.entity.getType
import com.galnezo.reminderlist.features.settings.backup.entity.isDeleted
import com.galnezo.reminderlist.features.settings.backup.entity.userReminder
import com.galnezo.reminderlist.features.settings.backupsync.GDriveBackupSync
import com.galnezo.reminderlist.features.settings.backupsync.SyncDatabase
import com.galnezo.reminderlist.features.user.UserStore
import com.galnezo.reminderlist.features.user.prefs.AnalyticsTracker
import com.galnezo.reminderlist.util.logDebug
import com.galnezo.reminderlist.util.logException
import com.galnezo.reminderlist.util.logInfo
import org.threeten.bp.ZonedDateTime
import kotlinx.coroutines.delay
import java.io.IOException

internal class GoogleDriveSyncer(context: Context) {

    /**
     * Supplies the signed-in account and the Drive service, and wraps each remote call made by
     * this class.
     */
    private val signIn = GoogleDriveAuth(context)
    /**
     * Local sync state that decides what to push or download and records what came back from
     * Drive.
     */
    private val syncRepository = SyncDatabase(GDriveBackupSync())

    /**
     * Checks the Drive sign-in before the account check, so a missing Drive login yields LOGIN
     * even when the user is also signed in through UserStore.
     */
    suspend fun upload(): SyncResult {
        val account = signIn.getSignedInAccount()
        if (account == null) {
            logInfo { "Google Drive not logged in" }
            return SyncResult(
                error = BackupErrorType.LOGIN
            )
        }

        // User is logged in with Taskito account. Don't backup to Google Drive.
        if (UserStore.getInstance().isSignedIn) {
            logInfo { "User is logged in with Taskito account. Don't upload data." }
            return SyncResult(
                success = true,
                error = BackupErrorType.TASKITO_LOGIN
            )
        }

        val service = signIn.getDriveService(account)
        val client = DriveSyncClient(service, syncRepository)
        val uploadResult = startUpload(client)
        // The last backup time is stored in epoch seconds and only when the whole upload reports
        // success.
        if (uploadResult.isSuccess) {
            AnalyticsTracker.instance
                .setLastBackupTime(
                    BackupPlatform.GOOGLE_DRIVE,
                    ZonedDateTime.now().toEpochSecond()
                )
        }

        return uploadResult
    }

    /**
     * Unlike upload, this does not consult UserStore, so a download proceeds for any
     * Drive-signed-in user.
     */
    suspend fun download(): SyncResult {
        val account = signIn.getSignedInAccount()
        if (account == null) {
            logInfo { "Google Drive not logged in" }
            return SyncResult(
                error = BackupErrorType.LOGIN
            )
        }

        val service = signIn.getDriveService(account)
        val client = DriveSyncClient(service, syncRepository)
        return startDownload(client)
    }

    private suspend fun startUpload(client: DriveSyncClient): SyncResult {
        val tagIds = syncRepository.findSyncIds(BackupType.TAG)

        // With syncRemoved false, a tag flagged as deleted takes the push branch instead of
        // deleteBackup, and the default enableSleep false makes any error end the tag pass.
        val syncTagResult = syncModels(
            client = client,
            ids = tagIds,
            type = BackupType.TAG,
            syncRemoved = false
        )

        if (!syncTagResult.isSuccess) {
            logInfo { "Unable to push tags. Can't move forward. result: $syncTagResult" }
            return syncTagResult
        }

        val syncResults = ArrayList<SyncResult>()
        val modelsInOrder =
            listOf(BackupType.BOARD_LIST, BackupType.NOTE, BackupType.USER_REMINDER, BackupType.BOOKMARK)
        for (type in modelsInOrder) {
            val ids = syncRepository.findSyncIds(type)
            // Positional arguments set syncRemoved and enableSleep to true, so deleted items are
            // removed remotely and only terminal errors end a type's pass.
            val result = syncModels(client, ids, type, true, true)

            syncResults.add(result)
            if (result.error?.isTerminal() == true) break
        }

        // syncResults always has at least one entry, because the first type is added before any
        // break. Example: board lists succeed and notes return a terminal error, so the notes
        // result is returned; otherwise the board-list result is.
        return syncResults.firstOrNull { it.error?.isTerminal() == true }
            ?: syncResults[0]
    }

    private suspend fun startDownload(client: DriveSyncClient): SyncResult {
        val downloadTagsResult = downloadModels(
            client = client,
            type = BackupType.TAG,
            continueOnError = false
        )

        if (!downloadTagsResult.isSuccess) {
            logInfo { "Unable to download tags. Can't move forward." }
            return downloadTagsResult
        }

        val syncResults = ArrayList<SyncResult>()
        val modelsInOrder =
            listOf(BackupType.BOARD_LIST, BackupType.NOTE, BackupType.USER_REMINDER, BackupType.BOOKMARK)
        for (type in modelsInOrder) {
            // continueOnError true lets one failed file be skipped, but a failed search still
            // returns its mapped error for that type.
            val result =
                downloadModels(
                    client = client,
                    type = type,
                    continueOnError = true
                )

            syncResults.add(result)
            if (result.error?.isTerminal() == true) break
        }

        // Prioritize login failure first, then call errors, then the first result
        return syncResults.firstOrNull { it.error == BackupErrorType.LOGIN }
            ?: syncResults.firstOrNull { it.error == BackupErrorType.CALL_ERROR }
            ?: syncResults[0]
    }

    /**
     * Walks the given ids and returns early on the first error that shouldStop accepts; it reports
     * success once every id has been handled.
     */
    private suspend fun syncModels(
        client: DriveSyncClient,
        ids: List<String>,
        type: BackupType,
        syncRemoved: Boolean = true,
        enableSleep: Boolean = false
    ): SyncResult {
        var count = 0
        for (id in ids) {
            // Ids with no matching sync item are skipped silently and do not count.
            val syncModel = syncRepository.findItem(id, type) ?: continue

            // If sync model is marked that it is on server,
            // don't sync this item again
            if (syncModel.isOnServer()) {
                logDebug { "Model is uploaded to server. Don't sync - $type, ${syncModel.getItemId()}" }
                continue
            }

            // Deleted items go to the remote delete only when syncRemoved is set.
            if (syncRemoved && syncModel.isDeleted()) {
                count++
                logDebug { "Delete model for $type, ${syncModel.getItemId()}" }
                deleteModel(client, syncModel).also {
                    // The delete path stops only on terminal errors, whatever enableSleep says.
                    if (it.error?.isTerminal() == true) {
                        return it
                    }
                }
            } else {
                count++
                logDebug { "Push model for $type" }
                pushModel(client, syncModel)
                    .also {
                        // An invalid file id drops the local sync entry keyed by that id;
                        // shouldStop below still decides whether this error ends the pass.
                        if (it.error == BackupErrorType.FILE_ID_INVALID) {
                            logInfo { "model has invalid file id => ${syncModel.getSyncIdOrNull()}" }

                            // File id is invalid. Delete entry from sync database.
                            syncModel.getSyncIdOrNull()?.let { fileId ->
                                logDebug { "Deleting entry from sync db." }
                                syncRepository.deleteEntry(fileId)
                            }
                        }

                        // Non-terminal errors stop the sync unless enableSleep is set
                        if (shouldStop(it, enableSleep)) {
                            return it
                        }
                    }
            }

            // The 30 ms pause runs only after an item was pushed or deleted; skipped items
            // continue before reaching it.
            delay(30)
        }

        logDebug { "$count models pushed/deleted for $type" }
        return SyncResult(
            success = true
        )
    }


    /**
     * Lists the Drive files for one type, removes duplicates, then downloads each file the sync
     * database marks as needing it.
     */
    private suspend fun downloadModels(
        client: DriveSyncClient,
        type: BackupType,
        continueOnError: Boolean
    ): SyncResult {
        // A search failure is logged, reported to the app's message and error hooks, and returned
        // as a mapped result, whatever continueOnError says.
        val files = try {
            client.searchFiles(type.label)
        } catch (e: Exception) {
            logException(e)
            ReflogApp.requireInstance().dependencies
                .onMessage("GDrive Search error - ${type.label} - ${e.message}")
            ReflogApp.requireInstance().dependencies.onError(e)
            return DriveResults.mapException(e)
        }
        // The search list still contains the deleted duplicates, so they are filtered out by id in
        // the loop.
        val duplicates = deleteDuplicateFiles(client, files)

        for (file in files) {
            if (duplicates.contains(file.id)) {
                logDebug { "This is a duplicate file. We are not going to download." }
                continue
            }

            // The file id, its syncedAt and its item id are compared against local sync state to
            // decide whether a fetch is needed.
            if (syncRepository.needsDownload(file.id, file.syncedAt, file.itemId)) {
                val result =
                    SignedInRunner.runSignedIn(signIn) { downloadAndExtract(file.id, type, client) }
                if (shouldStop(result, continueOnError)) return result
                delay(30)
            } else {
                logDebug { "$file is already up to date. No need to download." }
            }
        }
        return SyncResult(true)
    }

    /**
     * Terminal errors always stop, and other errors stop only when continueOnError is false.
     * Example: a non-terminal error with continueOnError true returns false, so the loop moves on.
     */
    private fun shouldStop(result: SyncResult, continueOnError: Boolean): Boolean {
        return result.error?.isTerminal() == true || (result.error != null && !continueOnError)
    }

    /**
     * Identify and delete duplicate entries from Google Drive.
     * Keeps the latest file based on syncedAt.
     */
    private suspend fun deleteDuplicateFiles(
        client: DriveSyncClient,
        files: List<BackupSearchFile>
    ): Set<String> {
        // Files are grouped by item id; files without one are never treated as duplicates.
        val duplicatesMap = HashMap<String, ArrayList<BackupSearchFile>>()
        for (file in files) {
            val id = file.itemId ?: continue
            val list = duplicatesMap.getOrPut(id) { ArrayList() }
            list.add(file)
        }

        val deletedFileIds = HashSet<String>()
        duplicatesMap.values.filter { it.size > 1 }.forEach { duplicateList ->
            logDebug { "Multiple entries: $duplicateList" }

            // Example: three files for one item with syncedAt 5, 9 and 7 keep the file at 9 and
            // delete the other two. On a tie, maxByOrNull keeps the first of the tied files.
            duplicateList.maxByOrNull { it.syncedAt }?.id?.let { idToKeep ->
                duplicateList.forEach {
                    if (it.id != idToKeep) {
                        logDebug { "Delete duplicate file: $it" }
                        // The id is recorded only after deleteFile returns inside the retried
                        // block.
                        DriveResults.retryCall(2) {
                            client.deleteFile(it.id)
                            deletedFileIds.add(it.id)
                        }
                    }
                }
            }
        }

        return deletedFileIds
    }

    private suspend fun downloadAndExtract(
        fileId: String,
        type: BackupType,
        client: DriveSyncClient
    ): SyncResult {
        // A missing value is reported with the returned error, or with an IOException when none is
        // given, and mapped to a failed result.
        val fileResult = client.downloadSyncFile(fileId)
        val syncFile = fileResult.value ?: run {
            logInfo { "Download failed for item: $fileId" }
            val error = fileResult.error ?: IOException("File download failed")
            ReflogApp.requireInstance().dependencies
                .onMessage("GDrive: Download error - ${type.label} - ${error.message}")
            ReflogApp.requireInstance().dependencies.onError(error)
            return DriveResults.mapException(error)
        }

        logDebug { "Downloaded file: $syncFile" }
        // Each section present in the downloaded file is saved under the same file id, so one file
        // can restore several models.
        syncFile.tag?.let { extractModel(fileId, it) }
        syncFile.note?.let { extractModel(fileId, it) }
        syncFile.boardList?.let { extractModel(fileId, it) }
        syncFile.bookmark?.let { extractModel(fileId, it) }
        syncFile.userReminder?.let { extractModel(fileId, it) }

        return SyncResult(true)
    }

    /**
     * Save a model downloaded from Google Drive.
     * A copy of the synced model is also persisted in the sync database.
     */
    private suspend fun extractModel(
        fileId: String,
        model: SyncItem
    ) {
        // Use the model's sync id if available, else the id of the downloaded file.
        val syncId = model.getSyncIdOrNull() ?: run {
            logInfo { "sync id unavailable for ${model.getType()}: ${model.getItemId()}. Using file id." }
            fileId
        }
        // The sync record pairs the local item id with the chosen sync id and the model's sync
        // timestamp.
        val syncDbModel = GDriveSync(model.getItemId(), syncId, model.getSyncTimestamp())

        // A failed save is reported and logged but not rethrown, so downloadAndExtract still
        // returns success for this file.
        try {
            syncRepository.saveItem(model, syncDbModel)
        } catch (e: Exception) {
            logInfo { "Unable to update synced model to database : ${model.getType()}" }
            ReflogApp.requireInstance().dependencies
                .onMessage("GDrive: Db update error - ${model.getType().label} - ${e.message}")
            ReflogApp.requireInstance().dependencies.onError(e)

            logException(e)
        }
    }

    private suspend fun deleteModel(
        client: DriveSyncClient,
        item: SyncItem
    ): SyncResult {
        // The remote delete runs through SignedInRunner with the shared sign-in helper, like every
        // other remote call.
        return SignedInRunner.runSignedIn(signIn) { client.deleteBackup(item) }
    }

    private suspend fun pushModel(client: DriveSyncClient, item: SyncItem): SyncResult {
        // Skip the push if this snapshot of the item is stale.
        if (!syncRepository.isLatestUpdate(item.getItemId(), item.getSyncIdOrNull())) {
            logDebug { "This update is stale. Do not push. ${item.getItemId()}" }
            return SyncResult(true)
        }

        return SignedInRunner.runSignedIn(signIn) {
            client.upsertFile(item)
        }
    }
}
