/*
 * Runs calendar account sync as periodic background work. enqueue registers it under one unique
 * name so it runs about every 6 hours, with the first run delayed by 1 hour and only while the
 * battery is not low. With ExistingPeriodicWorkPolicy.KEEP, an already-scheduled request under
 * that name stays in place, so calling enqueue again does not restart the schedule. Each run
 * checks CalendarSyncEnabledChecker first and reports failure without syncing when the calendar is
 * unavailable. cancel stops the work by the same name.
 */
package com.galnezo.reminderlist.features.calendar.sync.workmanager

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.galnezo.reminderlist.features.calendar.sync.CalendarAccountLoader
import com.galnezo.reminderlist.features.calendar.sync.CalendarSyncEnabledChecker
import com.galnezo.reminderlist.util.logDebug
import java.util.concurrent.TimeUnit

class CalendarSyncWorker(appContext: Context, params: WorkerParameters) :
    CoroutineWorker(appContext, params) {
    override suspend fun doWork(): Result {
        if (!CalendarSyncEnabledChecker(applicationContext).isCalendarAvailable()) {
            logDebug { "Calendar sync is not enabled." }
            return Result.failure()
        }
        CalendarAccountLoader().sync()
        return Result.success()
    }

    companion object {
        /**
         * This string serves as both the unique work name and the tag, and cancel depends on it
         * matching the name used in enqueue.
         */
        private const val UNIQUE_CALENDAR_SYNC_WORK_NAME = "calendar_sync"

        fun cancel(context: Context) {
            val workManager = WorkManager.getInstance(context)
            workManager.cancelUniqueWork(UNIQUE_CALENDAR_SYNC_WORK_NAME)
            logDebug { "Cancelling work request for calendar sync" }
        }

        fun enqueue(context: Context) {
            val constraints =
                Constraints.Builder()
                    .setRequiresBatteryNotLow(true)
                    .build()

            // Example: enqueued at 12:00, the first run comes no earlier than about 13:00, then
            // roughly every 6 hours whenever the battery constraint holds.
            val request =
                PeriodicWorkRequest.Builder(CalendarSyncWorker::class.java, 6, TimeUnit.HOURS)
                    .setConstraints(constraints)
                    .addTag(UNIQUE_CALENDAR_SYNC_WORK_NAME)
                    .setInitialDelay(1, TimeUnit.HOURS)
                    .build()

            val workManager = WorkManager.getInstance(context)
            workManager.enqueueUniquePeriodicWork(
                UNIQUE_CALENDAR_SYNC_WORK_NAME,
                ExistingPeriodicWorkPolicy.KEEP,
                request
            )
            logDebug { "enqueue periodic work with id: ${request.id}" }
        }
    }
}
