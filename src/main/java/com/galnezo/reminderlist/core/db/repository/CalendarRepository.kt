/*
 * Declares storage for device calendars copied into the app: accounts and event instances arrive
 * as Room entities through the sync calls and leave as info models, while done state is kept per
 * instance as a CalendarEventInstanceStatus row.
 */
package com.galnezo.reminderlist.core.db.repository

import com.galnezo.reminderlist.core.db.entity.CalendarAccountEntity
import com.galnezo.reminderlist.core.db.entity.CalendarEventInstanceEntity
import com.galnezo.reminderlist.core.db.entity.CalendarEventInstanceStatus
import com.galnezo.reminderlist.features.calendar.sync.CalendarAccountInfo
import com.galnezo.reminderlist.features.calendar.sync.CalendarEventInstanceInfo
import org.threeten.bp.ZonedDateTime

/**
 * The device calendars and event instances copied into the app, and which instances are done.
 */
interface CalendarRepository {
    suspend fun getAccounts(): List<CalendarAccountInfo>

    suspend fun updateAccountStatus(accountId: Long, isVisible: Boolean)

    suspend fun syncAccounts(data: List<CalendarAccountEntity>)

    suspend fun syncEvents(data: List<CalendarEventInstanceEntity>)

    suspend fun getEvents(accounts: List<CalendarAccountInfo>, start: ZonedDateTime, end: ZonedDateTime): List<CalendarEventInstanceInfo>

    /**
     * Unlike getEvents, it takes no account list and returns synchronously.
     */
    fun getEventsInRange(start: ZonedDateTime, end: ZonedDateTime): List<CalendarEventInstanceInfo>

    suspend fun getEventInstance(id: Long): CalendarEventInstanceInfo?

    suspend fun getInstanceStatus(ids: List<Long>, start: Long): Map<Long, Boolean>

    suspend fun updateEventStatus(data: CalendarEventInstanceInfo, isDone: Boolean): CalendarEventInstanceStatus

    suspend fun deleteEventStatuses(id: Long)

    suspend fun deleteData()
}
