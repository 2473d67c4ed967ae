/*
 * Runs a periodic Google Drive backup through WorkManager. The companion's enqueue schedules one
 * unique periodic request named after the platform's work tag, and cancel removes all work
 * carrying that tag. Each run of doWork first checks the Google Drive backup setting. It then
 * uploads and downloads through GoogleDriveSyncer and turns any upload error into a WorkManager
 * result. On success it tracks an analytics event and posts "sync_completed" on the default
 * ResultBus.
 */
package com.galnezo.reminderlist.features.settings.backup.workmanager

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ListenableWorker.Result
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.galnezo.reminderlist.analytics.Events
import com.galnezo.reminderlist.analytics.track
import com.galnezo.reminderlist.core.AnalyticsParams
import com.galnezo.reminderlist.core.ResultBus
import com.galnezo.reminderlist.features.settings.backup.platform.BackupErrorType
import com.galnezo.reminderlist.features.settings.backup.platform.BackupPlatform
import com.galnezo.reminderlist.features.settings.backup.platform.GoogleDriveSyncer
import com.galnezo.reminderlist.settings.prefs.SettingsPreferences
import com.galnezo.reminderlist.util.logDebug
import com.galnezo.reminderlist.util.logInfo
import com.galnezo.reminderlist.util.runMain
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay

class GoogleDriveSyncWorker(appContext: Context, params: WorkerParameters) :
    CoroutineWorker(appContext,params) {

    init {
        logDebug {  "Worker initialized: $id - tags - $tags"}
    }

    override suspend fun doWork(): Result {
        logDebug {  "Worker started working: $id - Attempt no. $runAttemptCount"}
        // Checking if the Google Drive backup is enabled
        if (!SettingsPreferences.settings.isCloudBackupEnabled(BackupPlatform.GOOGLE_DRIVE)) {
            logInfo { "Backup is not enabled for ${BackupPlatform.GOOGLE_DRIVE}" }
            return finish(Result.failure())
        }
        val googleDriveSyncer = GoogleDriveSyncer(applicationContext)
        delay(100)
        val uploadResult = googleDriveSyncer.upload()
        delay(100)
        // The download result is ignored, so only the upload decides the outcome and which
        // analytics event is sent.
        googleDriveSyncer.download()
        if (uploadResult.error != null) {
            track(Events.backupFailure(BackupPlatform.GOOGLE_DRIVE, source = "workmanager"))
            return finish(
                when(uploadResult.error) {
                    BackupErrorType.LOGIN -> Result.failure()
                    BackupErrorType.CALL_ERROR -> Result.retry()
                    BackupErrorType.NETWORK_ERROR -> Result.retry()
                    BackupErrorType.AUTH_ERROR -> Result.failure()
                    BackupErrorType.FILE_ID_INVALID -> Result.retry()
                    BackupErrorType.JSON_ERROR -> Result.failure()
                    BackupErrorType.TASKITO_LOGIN -> Result.success()
                }
            )
        }
        // Unlike the failure event above, the success event and the bus post both go through
        // runMain before success is returned.
        runMain {
            track(Events.backupSuccessful(BackupPlatform.GOOGLE_DRIVE,source = "workmanager"))
            ResultBus.defaultBus().postResult("sync_completed", AnalyticsParams.of(true))
        }
        return finish(Result.success())
    }

    /**
     * Passes the result through unchanged; every return in doWork goes through it.
     */
    private fun finish(result: Result): Result {
        return result
    }

    companion object {
        fun cancel(context: Context) {
            // The tag matches the one enqueue adds and also uses as the unique work name.
            WorkManager.getInstance(context).cancelAllWorkByTag(BackupPlatform.GOOGLE_DRIVE.workTag)
            logDebug {  "Cancelling work requests for Google Drive Sync"}
        }

        fun enqueue(context: Context) {
            val constraints = Constraints.Builder()
                .setRequiresBatteryNotLow(true)
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
            val periodicWorkRequest = PeriodicWorkRequest
                .Builder(GoogleDriveSyncWorker::class.java, 3, TimeUnit.DAYS)
                .setConstraints(constraints)
                .addTag("backup")
                .addTag(BackupPlatform.GOOGLE_DRIVE.workTag)
                .setInitialDelay(1, TimeUnit.HOURS)
                .build()
            // With KEEP, enqueuing while work under this name already exists keeps the existing
            // schedule and drops the new request. The first run waits at least one hour, then
            // repeats every three days, and only runs with a connected network and a battery that
            // is not low.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                BackupPlatform.GOOGLE_DRIVE.workTag, ExistingPeriodicWorkPolicy.KEEP,
                periodicWorkRequest
            )
            // When KEEP keeps existing work, this id belongs to the dropped request.
            logDebug {  "enqueue periodic work with id: ${periodicWorkRequest.id}"}
        }
    }
}
