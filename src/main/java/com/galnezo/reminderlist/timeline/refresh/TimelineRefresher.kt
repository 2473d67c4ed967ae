package com.galnezo.reminderlist.timeline.refresh

import android.app.Activity
import android.os.Handler
import com.galnezo.reminderlist.core.ResultBus
import org.threeten.bp.Duration
import org.threeten.bp.LocalDate
import org.threeten.bp.ZonedDateTime

/**
 * While the activity is resumed, asks for a timeline update when a new day begins, so "today"
 * moves on without a restart. A day that changed while it was stopped is caught up on start.
 */
class TimelineRefresher(activity: Activity) {

    private val handler = Handler(activity.mainLooper)
    private var day: LocalDate = LocalDate.now()

    private val onNewDay = Runnable {
        day = LocalDate.now()
        ResultBus.updateTimeline()
        scheduleNextDay()
    }

    fun start() {
        if (LocalDate.now() != day) {
            onNewDay.run()
        } else {
            scheduleNextDay()
        }
    }

    fun stop() {
        handler.removeCallbacks(onNewDay)
    }

    private fun scheduleNextDay() {
        handler.removeCallbacks(onNewDay)
        val now = ZonedDateTime.now()
        val nextDay = now.toLocalDate().plusDays(1).atStartOfDay(now.zone)
        handler.postDelayed(onNewDay, Duration.between(now, nextDay).toMillis())
    }
}
