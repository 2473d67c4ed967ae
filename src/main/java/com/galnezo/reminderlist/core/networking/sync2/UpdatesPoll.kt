/*
 * Polls the server for changes between the last recorded poll time and now, and posts each
 * non-null response to ResultBus under "polling_result" on the main thread. A Handler loop
 * re-posts pollRunnable after a delay that backs off on empty replies; a running flag and stop()
 * end the loop. The network call runs in a GlobalScope coroutine. The companion holds a lazy
 * singleton and synchronous checks that report whether a poll or a seven-day full sync was due,
 * together with its result.
 */
package com.galnezo.reminderlist.core.networking.sync2

import android.os.Handler
import com.galnezo.reminderlist.base.wrap
import com.galnezo.reminderlist.core.ResultBus
import com.galnezo.reminderlist.core.networking.model.PollingResult
import com.galnezo.reminderlist.core.networking.model.isEmpty
import com.galnezo.reminderlist.core.networking.model.isValid
import com.galnezo.reminderlist.features.timeline.startOfDayEpoch
import com.galnezo.reminderlist.features.user.UserStore
import com.galnezo.reminderlist.util.formatEpoch
import com.galnezo.reminderlist.util.logDebug
import com.galnezo.reminderlist.util.logInfo
import com.galnezo.reminderlist.util.runMain
import com.galnezo.reminderlist.util.secondsInDouble
import org.threeten.bp.LocalDate
import org.threeten.bp.ZonedDateTime
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class UpdatesPoll {

    /**
     * Handler() binds to the Looper of the thread that builds this object, so callbacks run there.
     */
    private val handler = Handler()
    private val intervalMillis = 1000 * 120L // 2min
    private val thresholdSeconds = 60 // min interval (seconds)
    /**
     * Multiplies the base interval: it grows by 1.2x after each null or empty response and resets
     * to 1.0 on data, so after two empty replies the delay is 1.44 * 120 s = 172.8 s.
     */
    private var pollCoefficient = 1.0f
    private var running = false

    private val pollRunnable = Runnable {
        // A callback that is already dequeued after stop() must not restart the loop.
        if (!running) return@Runnable
        poll()
    }

    private fun increaseCoefficient() {
        pollCoefficient *= 1.2f
    }

    private fun processResponse(from: Double, to: Double, continuous: Boolean): PollingResult? {
        val response = SyncApi.poll(from, to)

        if (response == null || response.isEmpty) {
            increaseCoefficient()
            logDebug { "response is empty or null - increasing polling coeff to - $pollCoefficient" }
        } else {
            pollCoefficient = 1.0f
        }

        // The coefficient is updated first, so this delay reflects the response just received.
        if (continuous) scheduleNextPoll()

        return response
    }

    private fun scheduleNextPoll() {
        logDebug { "next call - ${ZonedDateTime.now().plusSeconds((pollCoefficient * intervalMillis / 1000L).toLong())}" }
        handler.postDelayed(pollRunnable, (pollCoefficient * intervalMillis).toLong())
    }

    fun start() {
        // Clearing any pending callback first keeps repeated start() calls from queuing two loops.
        stop()
        running = true
        pollCoefficient = 1.0f
        scheduleNextPoll()
        // Passes false because the next run was already scheduled just above; rescheduling here
        // would double the loop.
        poll(false)
    }

    fun stop() {
        running = false
        handler.removeCallbacks(pollRunnable)
    }

    fun poll(continuous: Boolean = true) {
        if (UserStore.getInstance().user == null) {
            logInfo { "poll called, but user is not logged in." }
            // Without a user the loop stops, and only start() resumes it.
            stop()
            return
        }

        GlobalScope.launch {
            val timestamp = SyncLogStore.instance.getTimestamp("sync_poll_called")
            logDebug { "last called: ${formatEpoch(timestamp)}" }

            // When no timestamp is recorded (0.0), the window reaches one hour back.
            val lastPolled = if (timestamp == 0.0) {
                ZonedDateTime.now().minusHours(1L).secondsInDouble()
            } else {
                timestamp
            }
            val now = ZonedDateTime.now().secondsInDouble()

            // Example: last 1000.0, now 1030.0 gives 30 < 60, so the poll is skipped but the loop
            // is kept alive.
            if (now - lastPolled < thresholdSeconds) {
                logDebug { "last polled: ${formatEpoch(lastPolled)}. Skipping this poll - ${formatEpoch(now)}" }
                if (continuous) scheduleNextPoll()
                return@launch
            }

            val result = processResponse(lastPolled, now, continuous)
            result?.also {
                runMain {
                    ResultBus.defaultBus().postResult("polling_result", it.wrap())
                }
            }
        }
    }

    companion object {

        /**
         * The delegate is held separately so getInstanceOrNull can test isInitialized without
         * creating the instance.
         */
        private val instanceDelegate = lazy { UpdatesPoll() }
        /**
         * Renames the JVM getter, which would otherwise be getInstance() and clash with the
         * function below.
         */
        @get:JvmName("lazyInstance")
        private val instance by instanceDelegate

        fun getInstance(): UpdatesPoll {
            return instance
        }

        fun getInstanceOrNull(): UpdatesPoll? {
            return if (instanceDelegate.isInitialized()) getInstance() else null
        }

        /**
         * Runs the network call on the caller's thread. The first element says whether a poll was
         * due; the second can be null even when it was.
         */
        fun checkPollDue(): Pair<Boolean, PollingResult?> {
            if (UserStore.getInstance().user == null)
                return Pair(false, null)

            val timestamp = SyncLogStore.instance.getTimestamp("sync_poll_called")
            // As in poll(), with no recorded timestamp the first poll reaches an hour back.
            if (timestamp == 0.0) {
                val start = ZonedDateTime.now()
                return Pair(true, SyncApi.poll(start.minusHours(1L).secondsInDouble(), start.secondsInDouble()))
            }

            val now = ZonedDateTime.now().secondsInDouble()
            if (now - timestamp < 60) return Pair(false, null)

            val result = SyncApi.poll(timestamp, now)
            return Pair(true, result)
        }

        fun fetchFullSyncIfDue(): Pair<Boolean, PollingResult?> {
            if (UserStore.getInstance().user == null)
                return Pair(false, null)

            val timestamp = SyncLogStore.instance.getTimestamp("full_sync_called")
            val now = ZonedDateTime.now().secondsInDouble()
            // A stored 0.0 makes the difference huge, so a missing timestamp is always due.
            if (now - timestamp < 60) return Pair(false, null)

            // The window starts at startOfDayEpoch of the date seven days back.
            val from = LocalDate.now().minusDays(7L).startOfDayEpoch().toDouble()

            val polledIds = SyncApi.fetchPolledIds(from)
            // A null ID list returns (true, null), while an empty list returns an empty result.
            if (polledIds == null) {
                return Pair(true, null)
            }
            if (polledIds.isEmpty()) {
                return Pair(true, PollingResult.empty())
            }
            logDebug { "polled ids: $polledIds" }

            val request = SyncApi.buildFullSyncRequest(polledIds)
            if (!request.isValid) {
                logDebug { "full sync request is empty" }
                return Pair(true, PollingResult.empty())
            }
            logDebug { "----- Get Full Sync -----" }
            logDebug { "request: $request" }

            val result = SyncApi.fullSync(request)
            // The full_sync_called timestamp is removed only when the full sync returned a result.
            if (result != null) {
                SyncLogStore.instance.removeTimestamp("full_sync_called")
            }

            return Pair(true, result)
        }
    }
}
