/*
 * A started foreground service that runs one polling sync outside WorkManager and then stops
 * itself. onCreate launches a coroutine that shows a sync notification on the backup channel and
 * waits a second. With no logged-in user it stops straight away; otherwise it runs
 * PollingSyncWorker.pollRequest, then removes the notification and stops.
 */
package com.galnezo.reminderlist.core.networking.sync

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.features.user.UserStore
import com.galnezo.reminderlist.notifications.NotificationChannelType
import com.galnezo.reminderlist.notifications.getNotificationColor
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PollingService : Service() {

  companion object PollingServiceStarter {
    fun start(context: Context) {
      context.startService(Intent(context, PollingService::class.java))
    }
  }

  private fun startForegroundNotification() {
    val notification = NotificationCompat.Builder(this, NotificationChannelType.BACKUP.channelId)
    notification.setSmallIcon(R.drawable.ic_sync_black_24dp)
    notification.setContentTitle(getString(R.string.gdrive_sync_notification_title))
    // Indeterminate is true, so the 50 of 100 is not shown as a fixed amount and the bar only
    // animates.
    notification.setProgress(100, 50, true)
    notification.setPriority(NotificationChannelType.BACKUP.importance)
    notification.setColor(getNotificationColor())
    this.startForeground(1303, notification.build())
  }

  override fun onCreate() {
    super.onCreate()

    GlobalScope.launch {
      startForegroundNotification()
      delay(1000)
      val user = UserStore.getInstance().user
      if (user == null) {
        stopForeground(true)
        stopSelf()
        return@launch
      }
      PollingSyncWorker.pollRequest(applicationContext)
      stopForeground(true)
      stopSelf()
    }
  }

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    // START_STICKY asks the system to recreate the service if it is killed. A recreated instance
    // runs onCreate again and so starts another polling run.
    return START_STICKY
  }

  override fun onBind(intent: Intent?): IBinder? = null
}
