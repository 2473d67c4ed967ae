/*
 * Runs one Drive backup as a foreground service. On creation it shows a progress notification,
 * waits one second and checks whether Drive backup is enabled. If backup is off, the service stops
 * at once. Otherwise a second coroutine uploads and then downloads through the syncer, records the
 * outcome in analytics, posts "sync_completed" on success and stops the service. onStartCommand
 * starts no work, so a sync runs only when the service is created.
 */
package com.galnezo.reminderlist.features.settings.backup.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.analytics.Events
import com.galnezo.reminderlist.analytics.track
import com.galnezo.reminderlist.core.AnalyticsParams
import com.galnezo.reminderlist.core.ResultBus
import com.galnezo.reminderlist.features.settings.backup.platform.BackupPlatform
import com.galnezo.reminderlist.features.settings.backup.platform.GoogleDriveAuth
import com.galnezo.reminderlist.features.settings.backup.platform.GoogleDriveSyncer
import com.galnezo.reminderlist.features.settings.backup.platform.isSuccess
import com.galnezo.reminderlist.notifications.NotificationChannelType
import com.galnezo.reminderlist.notifications.getNotificationColor
import com.galnezo.reminderlist.settings.prefs.SettingsPreferences
import com.galnezo.reminderlist.util.logInfo
import com.galnezo.reminderlist.util.runIo
import com.galnezo.reminderlist.util.runMain
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class GoogleDriveSyncService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        GoogleDriveAuth(this)
        // The work runs in a coroutine so onCreate returns at once; the foreground notification is
        // posted first, before any Drive work.
        GlobalScope.launch {
            startSyncForeground()
            delay(1_000)
            // False means backup is disabled; true hands the job of stopping the service to the
            // upload coroutine.
            if (!checkAndUpload()) {
                stopForeground(true)
                stopSelf()
            }
        }
    }

    /**
     * START_STICKY lets the system recreate the service after it is killed, and that runs onCreate
     * and another sync.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY

    private fun checkAndUpload(): Boolean {
        val settings = SettingsPreferences.settings
        if (!settings.isCloudBackupEnabled(BackupPlatform.GOOGLE_DRIVE)) {
            logInfo { "Backup is not enabled for ${BackupPlatform.GOOGLE_DRIVE}" }
            return false
        }
        GlobalScope.launch {
            val syncer = GoogleDriveSyncer(applicationContext)
            
            // Upload always comes before download and both always run; the sync counts only if
            // both succeed.
            val isSynced = runIo {
                delay(100)
                val upload = syncer.upload()
                delay(100)
                val download = syncer.download()
                upload.isSuccess && download.isSuccess
            }

            if (isSynced) {
                track(Events.backupSuccessful(BackupPlatform.GOOGLE_DRIVE, "service"))
                val params = AnalyticsParams.of(true)
                // The result bus is posted to on the main thread.
                runMain { ResultBus.instance().post("sync_completed", params) }
            } else {
                track(Events.backupFailure(BackupPlatform.GOOGLE_DRIVE, "service"))
            }
            
            stopForeground(true)
            stopSelf()
        }

        return true
    }

    private fun startSyncForeground() {
        val builder =
            NotificationCompat.Builder(this, NotificationChannelType.BACKUP.channelId)
        builder.setSmallIcon(R.drawable.ic_sync_black_24dp)
        builder.setContentTitle(getString(R.string.gdrive_sync_notification_title))
        // Indeterminate is true, so the 50-of-100 value is not shown as a bar.
        builder.setProgress(100, 50, true)
        builder.setPriority(NotificationChannelType.BACKUP.importance)
        builder.setColor(getNotificationColor())
        startForeground(1302, builder.build())
    }

}
