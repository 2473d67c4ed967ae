package com.galnezo.reminderlist.features.calendar.sync

import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.core.ResultBus
import com.galnezo.reminderlist.bus.eventOf
import com.galnezo.reminderlist.core.db.entity.CalendarAccountEntity
import com.galnezo.reminderlist.core.db.entity.CalendarEventInstanceEntity
import com.galnezo.reminderlist.core.db.repository.CalendarRepository
import com.galnezo.reminderlist.core.db.repository.DbCalendarRepository
import com.galnezo.reminderlist.features.timeline.dayEpochMillis
import com.galnezo.reminderlist.features.user.prefs.AnalyticsTracker
import com.galnezo.reminderlist.util.epochToDateTime
import com.galnezo.reminderlist.util.minutesBetween
import com.galnezo.reminderlist.util.nowIn
import com.galnezo.reminderlist.util.runIo
import k.b.a.f
import k.b.a.t

class CalendarAccountLoader {

    private val dataSource = CalendarProvider(ReflogApp.getApp())
    private val calendarStore: CalendarRepository = DbCalendarRepository.getInstance()

    suspend fun getAccounts(): List<CalendarAccountEntity> =
        runIo { dataSource.queryCalendarAccounts() }

    suspend fun getEvents(start: t, end: t): List<CalendarEventInstanceEntity> =
        // seconds to milliseconds
        runIo { dataSource.queryInstances(start.x() * 1000, end.x() * 1000) }

    /**
     * The sync timestamp is saved last, so if any step throws it stays unset or old and the next
     * syncIfStale call syncs again.
     */
    suspend fun sync() {
        val today = nowIn(f.c0().E())
        getAccounts().let { calendarStore.syncAccounts(it) }
        getEvents(today.M(7L), today.Z(31L)).let {
            calendarStore.syncEvents(it)
        }
        calendarStore.deleteEventStatuses(today.M(8L).A().dayEpochMillis())
        AnalyticsTracker.getInstance().saveTimestamp("calendar_synced")
    }

    /**
     * Syncs when no timestamp is stored or minutesBetween reports more than 5; exactly 5 does not
     * sync. The reload event is posted only after sync returns.
     */
    suspend fun syncIfStale() {
        val lastSync = AnalyticsTracker.getInstance().getTimestamp("calendar_synced")?.epochToDateTime()
        val now = t.P()
        if (lastSync == null || minutesBetween(now, lastSync) > 5) {
            sync()
            ResultBus.getInstance().post("reload_calendar_events", eventOf(true))
        }
    }
}
