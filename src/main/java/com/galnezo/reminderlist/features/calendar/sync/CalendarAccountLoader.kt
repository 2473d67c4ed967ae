/*
 * Copies calendar accounts and event instances from the device via CalendarProvider into the
 * calendar repository. sync() runs accounts, then events, then status pruning, then saves the
 * "calendar_synced" timestamp that syncIfStale() reads to decide whether a new pass is due.
 */
package com.galnezo.reminderlist.features.calendar.sync

import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.core.ResultBus
import com.galnezo.reminderlist.base.wrap
import com.galnezo.reminderlist.core.db.entity.CalendarAccountEntity
import com.galnezo.reminderlist.core.db.entity.CalendarEventInstanceEntity
import com.galnezo.reminderlist.core.db.repository.CalendarRepository
import com.galnezo.reminderlist.core.db.repository.DbCalendarRepository
import com.galnezo.reminderlist.features.timeline.startOfDayEpoch
import com.galnezo.reminderlist.features.user.prefs.AnalyticsTracker
import com.galnezo.reminderlist.util.epochToDateTime
import com.galnezo.reminderlist.util.minutesBetween
import com.galnezo.reminderlist.util.nowIn
import com.galnezo.reminderlist.util.runIo
import org.threeten.bp.LocalDate
import org.threeten.bp.ZonedDateTime

class CalendarAccountLoader {

    private val dataSource = CalendarProvider(ReflogApp.requireInstance())
    private val calendarStore: CalendarRepository = DbCalendarRepository.getInstance()

    suspend fun getAccounts(): List<CalendarAccountEntity> =
        runIo { dataSource.queryCalendarAccounts() }

    suspend fun getEvents(start: ZonedDateTime, end: ZonedDateTime): List<CalendarEventInstanceEntity> =
        // seconds to milliseconds
        runIo { dataSource.queryInstances(start.toEpochSecond() * 1000, end.toEpochSecond() * 1000) }

    suspend fun sync() {
        // All offsets below count from the start of today, so the event window and the pruning
        // cut-off fall on day boundaries.
        val today = nowIn(LocalDate.now().atStartOfDay())
        getAccounts().let { calendarStore.syncAccounts(it) }
        // The event window runs from seven days before the start of today to 31 days after it.
        getEvents(today.minusDays(7L), today.plusDays(31L)).let {
            calendarStore.syncEvents(it)
        }
        // The cut-off is the start of the day eight days back, one day before the event window
        // begins.
        calendarStore.deleteEventStatuses(today.minusDays(8L).toLocalDate().startOfDayEpoch())
        // This is saved last, so if an earlier step throws, the old timestamp stays and the next
        // syncIfStale() call tries again.
        AnalyticsTracker.instance.saveTimestamp("calendar_synced")
    }

    suspend fun syncIfStale() {
        val lastSync = AnalyticsTracker.instance.getTimestamp("calendar_synced")?.epochToDateTime()
        val now = ZonedDateTime.now()
        // A missing timestamp always forces a sync; otherwise more than 5 minutes must separate
        // now and the last sync.
        if (lastSync == null || now.minutesBetween(lastSync) > 5) {
            sync()
            // Listeners are told to reload only after a sync actually ran.
            ResultBus.defaultBus().postResult("reload_calendar_events", true.wrap())
        }
    }
}
