/*
 * Keeps reminder data as JSON text files in Drive's appDataFolder space. Each SyncItem becomes one
 * file, and its app properties hold the item's metadata. After each successful create, update or
 * delete, a GDriveSync row is saved to SyncDatabase so the item is linked to its Drive file id.
 * upsertFile chooses between update and create depending on whether the item already has a fileId.
 * searchFiles pages through the folder and turns each file's app properties back into
 * BackupSearchFile entries. Failures are reported through the app's dependencies and then turned
 * into a SyncResult by DriveResults.mapException.
 */
package com.galnezo.reminderlist.features.settings.backup.platform

import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.core.db.entity.GDriveSync
import com.galnezo.reminderlist.features.settings.backup.entity.BackupSearchFile
import com.galnezo.reminderlist.features.settings.backup.entity.SyncFile
import com.galnezo.reminderlist.features.settings.backup.entity.SyncItem
import com.galnezo.reminderlist.features.settings.backup.entity.toAppProperties
import com.galnezo.reminderlist.features.settings.backup.entity.toJson
import com.galnezo.reminderlist.features.settings.backupsync.SyncDatabase
import com.galnezo.reminderlist.data.json.JsonParser
import com.galnezo.reminderlist.util.logDebug
import com.galnezo.reminderlist.util.logException
import com.galnezo.reminderlist.util.zonedDateTimeFromInstant
import com.galnezo.reminderlist.features.settings.backup.entity.fileId
import com.galnezo.reminderlist.features.settings.backup.entity.itemId
import com.galnezo.reminderlist.features.settings.backup.entity.syncedAt
import com.galnezo.reminderlist.features.settings.backup.entity.fileName
import com.galnezo.reminderlist.features.settings.backup.entity.data
import com.google.api.client.http.ByteArrayContent
import com.google.api.client.util.DateTime
import com.google.api.services.drive.Drive
import com.google.api.services.drive.model.File
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.Date
import java.util.TimeZone

class DriveSyncClient(
    private val drive: Drive,
    private val repository: SyncDatabase
) {

    /**
     * Creates the file under appDataFolder, with the item's data serialised as JSON for its text
     * content. It returns the id that Drive assigns to the new file.
     */
    private fun insertFile(fileName: String, model: SyncItem): String {

        val fileMetadata = buildFileMetadata(model).apply {
            setParents(listOf("appDataFolder"))
            setName(fileName)
            setMimeType("text/plain")
        }

        val result = drive.files().create(
            fileMetadata,
            ByteArrayContent.fromString(
                "text/plain",
                toJson(model.data)
            )
        ).execute()

        return result.id
    }

    /**
     * syncedAt is in seconds and Date takes milliseconds, so syncedAt 1_700_000_000 becomes
     * Date(1_700_000_000_000). The time zone comes from the zone that zonedDateTimeFromInstant
     * gives.
     */
    private fun buildFileMetadata(model: SyncItem): File = File().apply {
        setAppProperties(model.toAppProperties())
        setModifiedTime(
            DateTime(
                Date(model.syncedAt * 1000),
                TimeZone.getTimeZone(
                    model.syncedAt.zonedDateTimeFromInstant().zone.toString()
                )
            )
        )
    }

    /**
     * Replaces both the content and the metadata of an existing file. Parents, name and mime type
     * are not set here, so they stay as they were.
     */
    private fun updateFile(
        fileId: String,
        model: SyncItem
    ): String {

        val result = drive.files().update(
            fileId,
            buildFileMetadata(model),
            ByteArrayContent.fromString(
                "text/plain",
                toJson(model.data)
            )
        ).execute()

        return result.id
    }

    fun deleteFile(fileId: String) {
        drive.files().delete(fileId).execute()
    }

    /**
     * An item with no fileId has nothing in Drive to delete, so it counts as success and nothing
     * is written. After a delete succeeds, the old file id and syncedAt are saved for the item. A
     * delete is not retried: the first exception is reported and mapped.
     */
    fun deleteBackup(model: SyncItem): SyncResult {
        val id = model.fileId
        if (id != null) {
            logDebug { "Delete file for ${model.type}: ${model.itemId}"}
            try {
                deleteFile(id)
                repository.saveSync(
                    GDriveSync(
                        itemId = model.itemId,
                        syncId = id,
                        syncedAt = model.syncedAt
                    )
                )
                return SyncResult(true)
            } catch (e: Exception) {
                logException(e)
                ReflogApp.requireInstance().dependencies.onMessage("GDrive Delete error - ${model.type.value} - ${e.message}")
                ReflogApp.requireInstance().dependencies.onError(e)
                return DriveResults.mapException(e)
            }
        } else {
            return SyncResult(true)
        }
    }

    /**
     * Up to three attempts, but a JsonDataException from parsing is returned right away. fromJson
     * can return null, so a successful result may still carry a null SyncFile.
     */
    fun downloadSyncFile(id: String): TaskResult<SyncFile?> {
        return DriveResults.retryCall(3) {
            val outputStream = ByteArrayOutputStream()
            drive.files().get(id).executeMediaAndDownloadTo(outputStream)

            val dataFile = outputStream.toString()
            val sync = JsonParser.moshi.adapter(SyncFile::class.java).fromJson(dataFile)

            outputStream.close()
            sync
        }
    }

    fun upsertFile(model: SyncItem): SyncResult {

        val search = model.fileId
        var create = search == null
        // With a saved fileId the existing Drive file is updated in place. Without one, a new file
        // is created under model.fileName.
        val result = if (search != null) {
            logDebug { "update file for ${model.type}: ${model.itemId}"}
            DriveResults.retryCall(3) {
                updateFile(search, model)
            }
        } else {
            logDebug { "create new file for ${model.type}: ${model.itemId}"}
            DriveResults.retryCall(3) {
                insertFile(model.fileName, model)
            }
        }

        val modelId = result.value
        val exception = result.error

        // Any error left after the retries is reported to the app's message and error handlers
        // before the result is mapped.
        if (exception != null) {
            val call = if(create) "Create error" else "Update error"
            ReflogApp.requireInstance().dependencies.onMessage("GDrive $call - ${model.type.value} - ${exception.message}")
            ReflogApp.requireInstance().dependencies.onError(exception)
        }

        // Saving the returned id means the next upsert for this item finds a fileId and updates
        // the file instead of creating a duplicate.
        return if (modelId != null) {
            repository.saveSync(
                GDriveSync(
                    itemId = model.itemId,
                    syncId = modelId,
                    syncedAt = model.syncedAt
                )
            )
            SyncResult(true)
        } else {
            // If the call returned no id and no error, the fallback IOException is not an HTTP,
            // host or JSON exception, so it maps to CALL_ERROR.
            DriveResults.mapException(result.error ?: IOException("Incomplete operation"))
        }
    }

    /**
     * Lists every file in appDataFolder whose name contains type. Each page asks for up to 500
     * files and only the fields that are read below.
     */
    fun searchFiles(type: String): List<BackupSearchFile> {
        val query = "name contains '$type'"
        var token: String? = null
        val allFiles = mutableListOf<BackupSearchFile>()

        // Keep requesting pages until the response carries no next page token
        do {
            logDebug { "search query: $query, page token: $token"}

            val result = DriveResults.retryCall(3) {
                val list = drive.files().list()
                list.setQ(query)
                list.setSpaces("appDataFolder")
                list.setFields("nextPageToken, files(id, name, modifiedTime, appProperties)")
                list.setPageSize(500)
                list.setPageToken(token)

                logDebug { "http url for list: ${list.buildHttpRequestUrl()}" }
                list.execute()
            }

            if (result.value != null) {
                // modifiedAt prefers the synced_at app property, then modifiedTime's value divided by 1000,
                // then 0.
                val files = result.value!!.files.map {
                    // For example, if synced_at is "abc", toLongOrNull gives null, and a
                    // modifiedTime of 1_700_000_000_500 ms gives 1_700_000_000.
                    BackupSearchFile(
                        id = it.id,
                        name = it.name,
                        syncedAt = it.appProperties?.get("synced_at")?.toLongOrNull() ?:
                                it.modifiedTime?.let { date -> date.value / 1000 } ?: 0,
                        itemId = it.appProperties?.get("item_id"),
                        type = it.appProperties?.get("type"),
                        schemaVersion = it.appProperties?.get("schema_version")?.toIntOrNull(),
                    )
                }
                allFiles.addAll(files)

                // The loop ends when nextPageToken on the page is null.
                token = result.value?.nextPageToken
            } else {
                // If one page still fails after its retries, the whole search throws, and the
                // pages already collected are dropped.
                throw result.error ?: IOException("Incomplete search")
            }
        } while (token != null)

        return allFiles
    }
}
