/*
 * Runs the periodic background poll for server updates through pollRequest, which both the worker
 * and PollingService call. The companion enqueues one unique periodic request named polling_sync.
 * It repeats every three hours after an initial hour and needs a connected network and a battery
 * that is not low. It uses the same version-based KEEP or REPLACE choice and five-minute requeue
 * guard as the full sync. pollRequest checks for a user, asks UpdatesPoll whether a poll is due,
 * flushes UpdatesQueue, tracks an analytics event and maps the poll result to a Result.
 */
package com.galnezo.reminderlist.core.networking.sync

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.galnezo.reminderlist.analytics.Events
import com.galnezo.reminderlist.analytics.track
import com.galnezo.reminderlist.core.networking.sync2.UpdatesPoll
import com.galnezo.reminderlist.core.networking.sync2.UpdatesQueue
import com.galnezo.reminderlist.features.user.UserStore
import com.galnezo.reminderlist.features.user.prefs.AnalyticsTracker
import com.galnezo.reminderlist.settings.prefs.SettingsPreferences
import com.galnezo.reminderlist.util.logDebug
import com.galnezo.reminderlist.util.logInfo
import com.galnezo.reminderlist.util.minutesBetween
import com.galnezo.reminderlist.util.runIo
import com.galnezo.reminderlist.util.toDateTime
import org.threeten.bp.ZonedDateTime
import java.util.concurrent.TimeUnit

class PollingSyncWorker(appContext: Context, params: WorkerParameters) :
  CoroutineWorker(appContext, params) {

  /**
   * Delegates entirely, so the worker and the service take the same path.
   */
  override suspend fun doWork(): Result {
    return pollRequest(applicationContext)
  }

  companion object {
    fun cancel(context: Context) {
      WorkManager.getInstance(context).cancelUniqueWork("polling_sync")
      logDebug { "Cancelling work requests for Polling Sync Worker" }
    }

    fun enqueue(context: Context) {
      val version = SettingsPreferences.settings.getWorkerVersion("polling_sync")
      // Version 1 keeps an already-enqueued request and its timing; any other stored value
      // replaces it.
      val policy = when (version) {
        1 -> ExistingPeriodicWorkPolicy.KEEP
        else -> ExistingPeriodicWorkPolicy.REPLACE
      }
      val constraints = Constraints.Builder()
        .setRequiresBatteryNotLow(true)
        .setRequiredNetworkType(NetworkType.CONNECTED)
        .build()
      val request =
        PeriodicWorkRequestBuilder<PollingSyncWorker>(3, TimeUnit.HOURS)
          .setConstraints(constraints)
          .addTag("polling_sync")
          .setInitialDelay(1, TimeUnit.HOURS)
          .build()
      WorkManager.getInstance(context).enqueueUniquePeriodicWork(
        "polling_sync", policy, request
      )
      // Written only after enqueueing, so later calls switch to KEEP.
      SettingsPreferences.settings.setWorkerVersion("polling_sync", 1)
      AnalyticsTracker.instance.saveTimestamp("polling_sync_work_enqueued")
      logDebug { "enqueue periodic work for polling with id: ${request.id} and policy: $policy" }
    }

    fun requeueIfNeeded(context: Context) {
      UserStore.getInstance().user ?: return
      val lastQueueTimeMillis = AnalyticsTracker.instance.getTimestamp("polling_sync_work_enqueued")
      val lastQueueTime = lastQueueTimeMillis?.let { millis -> millis.toDateTime() }
      val timeNow = ZonedDateTime.now()
      when {
        lastQueueTime == null -> enqueue(context)
        // Calls within five minutes of the last enqueue are skipped; a missing timestamp always
        // enqueues.
        timeNow.minutesBetween(lastQueueTime) > 5 -> enqueue(context)
        else -> logInfo { "Not requeueing task" }
      }
    }

    // Currently a no-op.
    private suspend fun logMessage(context: Context, message: String) {
    }

    /**
     * Returns ListenableWorker.Result so it can run outside a worker. PollingService ignores the
     * returned value.
     */
    suspend fun pollRequest(context: Context): ListenableWorker.Result {
      val user = UserStore.getInstance().user
      if (user == null) {
        logMessage(context, "User is not logged in")
        return Result.retry()
      }

      return runIo {
        val (success, polled) = UpdatesPoll.checkPollDue()
        logDebug { "calling flushAll" }
        // Runs after the poll check whatever its outcome, including a skipped or failed poll.
        UpdatesQueue.flushAll()
        // Analytics and the returned Result are chosen separately. A skipped poll with a null
        // result is tracked as skipped but still returns failure below. A skipped poll with a
        // non-null result is tracked as skipped and returns success.
        when {
          !success -> track(Events.pollingBgSkipped())
          polled == null -> track(Events.pollingBgError())
          else -> track(Events.pollingBgSuccess())
        }
        when {
          polled == null -> {
            logMessage(context, "Error while polling")
            Result.failure()
          }
          // An empty poll and a non-empty one both succeed; they differ only in the message passed
          // to the no-op logger.
          polled.isEmpty -> {
            logMessage(context, "Polling was empty")
            Result.success()
          }
          else -> {

            logMessage(context, "Polled: notes: ${polled.notes?.synced}")
            Result.success()
          }
        }
      }
    }
  }
}
