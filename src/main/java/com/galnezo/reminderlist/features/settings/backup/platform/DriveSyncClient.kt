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
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.Date
import java.util.TimeZone

class DriveSyncClient(
    private val drive: g.d.b.b.a.a,
    private val repository: SyncDatabase
) {

    private fun insertFile(fileName: String, model: SyncItem): String {

        val fileMetadata = buildFileMetadata(model).apply {
            // Files are created under "appDataFolder", the same space searchFiles lists, so later
            // searches can find them.
            y(listOf("appDataFolder"))
            x(fileName)
            v("text/plain")
        }

        val result = drive.m().a(
            fileMetadata,
            g.d.b.a.c.d.g(
                "text/plain",
                toJson(model.data)
            )
        ).m()

        return result.q()
    }

    private fun buildFileMetadata(model: SyncItem): g.d.b.b.a.c.a = g.d.b.b.a.c.a().apply {
        u(model.toAppProperties())
        // syncedAt is in seconds and is scaled to milliseconds for Date; for example, 90 becomes
        // 90_000. The time zone comes from the zoned time of the same instant.
        w(
            g.d.b.a.e.k_2(
                Date(model.syncedAt * 1000),
                TimeZone.getTimeZone(
                    model.syncedAt.zonedDateTimeFromInstant().u().toString()
                )
            )
        )
    }

    private fun updateFile(
        fileId: String,
        model: SyncItem
    ): String {

        val result = drive.m().e(
            fileId,
            buildFileMetadata(model),
            g.d.b.a.c.d.g(
                "text/plain",
                toJson(model.data)
            )
        ).m()

        return result.q()
    }

    fun deleteFile(fileId: String) {
        drive.m().b(fileId).m()
    }

    fun deleteBackup(model: SyncItem): SyncResult {
        // Without a file id nothing was uploaded, so there is nothing to delete and the call
        // succeeds.
        val id = model.fileId
        if (id != null) {
            logDebug { "Delete file for ${model.type}: ${model.itemId}"}
            // Deletion is attempted once; unlike uploads, it is not retried.
            try {
                deleteFile(id)
                // The deletion is recorded with the removed file id and the item's syncedAt.
                repository.saveSync(
                    GDriveSync(
                        itemId = model.itemId,
                        fileId = id,
                        syncedAt = model.syncedAt
                    )
                )
                return SyncResult(true)
            } catch (e: Exception) {
                logException(e)
                ReflogApp.dependencies.crashReporter.c("GDrive Delete error - ${model.type.value} - ${e.message}")
                ReflogApp.dependencies.crashReporter.b(e)
                return DriveResults.mapException(e)
            }
        } else {
            return SyncResult(true)
        }
    }

    fun downloadSyncFile(id: String): TaskResult<SyncFile?> {
        // Makes up to three attempts. A null from fromJson is returned as a successful null value.
        return DriveResults.retryCall(3) {
            val outputStream = ByteArrayOutputStream()
            drive.m().c(id).o(outputStream)

            val dataFile = outputStream.toString()
            val sync = JsonParser.moshi.c(SyncFile::class.java).fromJson(dataFile)

            outputStream.close()
            sync
        }
    }

    fun upsertFile(model: SyncItem): SyncResult {

        val search = model.fileId
        // An existing fileId means the file is updated in place; otherwise a new file is created
        // under model.fileName.
        var create = search == null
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

        // Failures are reported before mapping, labelled by whether a create or an update was
        // attempted.
        if (exception != null) {
            val call = if(create) "Create error" else "Update error"
            ReflogApp.dependencies.crashReporter.c("GDrive $call - ${model.type.value} - ${exception.message}")
            ReflogApp.dependencies.crashReporter.b(exception)
        }

        return if (modelId != null) {
            // The id returned by the call is stored, so a newly created file's id is used by the
            // next update.
            repository.saveSync(
                GDriveSync(
                    itemId = model.itemId,
                    fileId = modelId,
                    syncedAt = model.syncedAt
                )
            )
            SyncResult(true)
        } else {
            // A missing value with no error still counts as a failure.
            DriveResults.mapException(result.error ?: IOException("Incomplete operation"))
        }
    }

    /**
     * Matches any name that contains type. A page that still fails after retries throws, and files
     * from earlier pages are discarded.
     */
    fun searchFiles(type: String): List<BackupSearchFile> {
        val query = "name contains '$type'"
        var token: String? = null
        val allFiles = mutableListOf<BackupSearchFile>()

        // Keep requesting pages until the response carries no next page token
        do {
            logDebug { "search query: $query, page token: $token"}

            val result = DriveResults.retryCall(3) {
                val list = drive.m().d()
                list.J(query)
                list.K("appDataFolder")
                list.G("nextPageToken, files(id, name, modifiedTime, appProperties)")
                // Requests up to 500 files per page.
                list.H(500)
                list.I(token)

                logDebug { "http url for list: ${list.l()}" }
                list.m()
            }

            if (result.value != null) {
                // modifiedAt prefers the synced_at app property, then r()'s b() divided by 1000,
                // then 0.
                val files = result.value!!.p().map {
                    BackupSearchFile(
                        id = it.q(),
                        name = it.s(),
                        modifiedAt = it.p()?.get("synced_at")?.toLongOrNull() ?:
                                it.r()?.let { date -> date.b() / 1000 } ?: 0,
                        itemId = it.p()?.get("item_id"),
                        type = it.p()?.get("type"),
                        schemaVersion = it.p()?.get("schema_version")?.toIntOrNull(),
                    )
                }
                allFiles.addAll(files)

                // The loop ends when q() on the page is null.
                token = result.value?.q()
            } else {
                throw result.error ?: IOException("Incomplete search")
            }
        } while (token != null)

        return allFiles
    }
}
