/*
 * Schedules and runs background generation of repeating-task entries. Each worker run asks
 * TaskGenerator for task entities up to 30 days past today and then reports success. enqueue
 * registers the worker as unique periodic work every six hours with a first run after one hour,
 * stores worker version 1 and records an enqueue timestamp. enqueueIfStale calls enqueue only when
 * that timestamp is missing or more than 60 minutes old by minutesBetween.
 */
package com.galnezo.reminderlist.features.task.repeating.workmanager

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.galnezo.reminderlist.features.task.repeating.TaskGenerator
import com.galnezo.reminderlist.features.user.prefs.AnalyticsTracker
import com.galnezo.reminderlist.settings.prefs.SettingsPreferences
import com.galnezo.reminderlist.util.logDebug
import com.galnezo.reminderlist.util.minutesBetween
import com.galnezo.reminderlist.util.zonedDateTimeFromInstant
import java.util.concurrent.TimeUnit
import org.threeten.bp.LocalDate
import org.threeten.bp.ZonedDateTime

class TaskGeneratorWorker(
    appContext: Context,
    params: WorkerParameters) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        logDebug { "Task generator worker started: $id" }

        val generator = TaskGenerator()
        val additionalDays:Long = 30
        generator.generateNewTaskEntities(LocalDate.now().plusDays(additionalDays))


        return Result.success()
    }

    companion object {
        private const val TASK_WORKER_ID = "rtask_generator"

        fun enqueue(context: Context) {
            // Any stored version other than 1, including none, selects REPLACE, which swaps out an
            // already scheduled request under this name; once version 1 is saved below, later
            // calls KEEP the existing schedule.
            val version = SettingsPreferences.settings.getWorkerVersion(TASK_WORKER_ID)

            // keep work enqueued with version 1, replace it otherwise
            val policy = if (version == 1) ExistingPeriodicWorkPolicy.KEEP else  ExistingPeriodicWorkPolicy.REPLACE

            // No constraints are set, so runs are not held back by network, charging or battery
            // state.
            val constraints = Constraints.Builder()
                .build()

            val periodicWork = PeriodicWorkRequestBuilder<TaskGeneratorWorker>(6, TimeUnit.HOURS)
                .setConstraints(constraints)
                .addTag(TASK_WORKER_ID)
                .setInitialDelay(1, TimeUnit.HOURS)
                .build()

            WorkManager.getInstance(context.applicationContext).enqueueUniquePeriodicWork(TASK_WORKER_ID, policy, periodicWork)
            // The version is saved only after enqueuing succeeds without throwing, so a failed
            // call leaves the next enqueue on REPLACE.
            SettingsPreferences.settings.setWorkerVersion(TASK_WORKER_ID, 1)
            AnalyticsTracker.instance.saveTimestamp("task_generator_work_enqueued")

            logDebug { "enqueue periodic work with id: ${periodicWork.id}" }
        }

        fun enqueueIfStale(context: Context) {
            // enqueue again when there is no last enqueue time or it is older than an hour
            val lastRun = AnalyticsTracker.instance.getTimestamp("task_generator_work_enqueued")?.let { it.zonedDateTimeFromInstant() }
            if (lastRun == null || ZonedDateTime.now().minutesBetween(lastRun) > 60) {
                enqueue(context)
            }
        }
    }

}
