/*
 * Runs a daily background full sync through WorkManager and schedules it. The companion enqueues
 * one unique periodic request named full_sync. That request needs a connected network and a
 * battery that is not low, and starts after a three-hour delay. doWork maps the pair returned by
 * UpdatesPoll.fetchFullSyncIfDue to a WorkManager Result and an analytics event. A worker version
 * kept in SettingsPreferences decides whether an existing request is kept or replaced, and an
 * enqueue timestamp in AnalyticsTracker lets requeueIfNeeded skip repeat calls.
 */
package com.galnezo.reminderlist.core.networking.sync

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.galnezo.reminderlist.analytics.Events
import com.galnezo.reminderlist.analytics.track
import com.galnezo.reminderlist.core.networking.sync2.UpdatesPoll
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

class FullSyncWorker(appContext: Context, params: WorkerParameters) :
  CoroutineWorker(appContext, params) {

  /**
   * Without a logged-in user it asks WorkManager to retry with backoff instead of reporting
   * failure.
   */
  override suspend fun doWork(): Result {
    val user = UserStore.getInstance().user
    if (user == null) {
      logStatus("User is not logged in")
      return Result.retry()
    }

    return runIo {
      // A false first value is treated as a skipped sync and still succeeds. Otherwise a null
      // second value fails the run and a non-null one succeeds, so (true, null) gives failure.
      val (success, ok) = UpdatesPoll.fetchFullSyncIfDue()
      when {
        !success -> {
          track(Events.fullSyncBgSkipped())
          logStatus("Full sync skipped")
          Result.success()
        }
        ok == null -> {
          track(Events.fullSyncBgError())
          logStatus("Error while full sync")
          Result.failure()
        }
        else -> {
          track(Events.fullSyncBgSuccess())
          logStatus("Full sync completed")
          Result.success()
        }
      }
    }
  }

  companion object FullSyncScheduler {
    fun cancel(context: Context) {
      WorkManager.getInstance(context).cancelUniqueWork("full_sync")
      logDebug { "Cancelling work requests for Full Sync Worker" }
    }

    fun enqueue(context: Context) {
      val version = SettingsPreferences.settings.getWorkerVersion("full_sync")
      // A stored version of 1 means the current request was already enqueued, so KEEP leaves its
      // schedule untouched. Any other stored value replaces whatever is queued under full_sync.
      val policy = when (version) {
        1 -> ExistingPeriodicWorkPolicy.KEEP
        else -> ExistingPeriodicWorkPolicy.REPLACE
      }

      val constraints = Constraints.Builder()
        .setRequiresBatteryNotLow(true)
        .setRequiredNetworkType(NetworkType.CONNECTED)
        .build()

      val request =
        PeriodicWorkRequestBuilder<FullSyncWorker>(1, TimeUnit.DAYS)
          .setConstraints(constraints)
          .addTag("full_sync")
          .setInitialDelay(3, TimeUnit.HOURS)
          .build()

      WorkManager.getInstance(context).enqueueUniquePeriodicWork(
        "full_sync", policy, request
      )

      // Written only after enqueueing, so later calls switch to KEEP and don't restart the daily
      // period or the three-hour delay.
      SettingsPreferences.settings.setWorkerVersion("full_sync", 1)
      AnalyticsTracker.instance.saveTimestamp("full_sync_work_enqueued")
      logDebug { "enqueue periodic work for full sync with id: ${request.id} and policy: $policy" }
    }

    fun requeueIfNeeded(context: Context) {
      // Nothing is scheduled while no user is logged in.
      UserStore.getInstance().user ?: return
      val lastQueueTimeMillis = AnalyticsTracker.instance.getTimestamp("full_sync_work_enqueued")
      val lastQueueTime = lastQueueTimeMillis?.let { millis -> millis.toDateTime() }
      val timeNow = ZonedDateTime.now()
      when {
        lastQueueTime == null -> enqueue(context)
        // Works as a five-minute debounce: a call within five minutes of the last enqueue does
        // nothing. A missing timestamp always enqueues.
        timeNow.minutesBetween(lastQueueTime) > 5 -> enqueue(context)
        else -> logInfo { "Not requeueing task" }
      }
    }
  }

  // Currently a no-op.
  private fun logStatus(message: String) {
  }
}
