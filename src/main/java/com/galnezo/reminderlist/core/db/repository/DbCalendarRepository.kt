/*
 * Stores and reads calendar accounts, event instances and done/not-done statuses through a
 * BaseCalendarDao. Suspend methods run their DAO work inside runIo, while getEventsInRange calls
 * the DAO directly on the caller's thread. Account visibility comes from two sources: the stored
 * systemVisible flag and a separate appVisible map. Both are merged into CalendarAccountInfo
 * models, which then select which instances are loaded and how they are mapped. Done statuses are
 * written as rows of 1 or 0 and read back as a map from instance id to Boolean.
 */
package com.galnezo.reminderlist.core.db.repository

import com.galnezo.reminderlist.core.db.DatabaseProvider
import com.galnezo.reminderlist.core.db.dao.BaseCalendarDao
import com.galnezo.reminderlist.core.db.entity.CalendarAccountEntity
import com.galnezo.reminderlist.core.db.entity.CalendarEventInstanceEntity
import com.galnezo.reminderlist.core.db.entity.CalendarEventInstanceStatus
import com.galnezo.reminderlist.features.calendar.sync.CalendarAccountInfo
import com.galnezo.reminderlist.features.calendar.sync.CalendarEventInstanceInfo
import com.galnezo.reminderlist.features.calendar.sync.accountsToModels
import com.galnezo.reminderlist.features.calendar.sync.eventToModel
import com.galnezo.reminderlist.features.timeline.startOfDayEpoch
import com.galnezo.reminderlist.util.orNullIfEmpty
import com.galnezo.reminderlist.util.runIo
import com.galnezo.reminderlist.util.trimTo
import com.galnezo.reminderlist.util.zonedDateTimeFromInstant
import org.threeten.bp.LocalDate
import org.threeten.bp.ZonedDateTime

class DbCalendarRepository(private val dao: BaseCalendarDao) :
    CalendarRepository {

    companion object {
        /**
         * The lazy delegate builds one shared repository on first access, while create() builds a
         * new one on every call.
         */
        private val holder: DbCalendarRepository by lazy { create() }

        @JvmStatic
        fun getInstance(): DbCalendarRepository = holder

        fun create(): DbCalendarRepository {
            return DbCalendarRepository(DatabaseProvider.getDatabase().calendarDao())
        }
    }

    override suspend fun updateAccountStatus(accountId: Long, isVisible: Boolean) {
        runIo {
            // The flag is stored as an integer, where 1 means visible and 0 means hidden.
            dao.updateAccountVisible(accountId, if (isVisible) 1 else 0)
        }
    }

    override suspend fun syncAccounts(data: List<CalendarAccountEntity>) {
        runIo {
            dao.replaceAccounts(data)
        }
    }

    override suspend fun syncEvents(data: List<CalendarEventInstanceEntity>) {
        runIo {
            dao.replaceInstances(data)
        }
    }

    override suspend fun updateEventStatus(
        data: CalendarEventInstanceInfo,
        isDone: Boolean
    ): CalendarEventInstanceStatus {
        return runIo {
            // eventStartsAt stores the instance's start, updatedAt the time of this change.
            val status = CalendarEventInstanceStatus(
                0,
                instanceId = data.id,
                eventId = data.eventId,
                calendarId = data.calendarId,
                status = if (isDone) 1 else 0,
                eventStartsAt = data.start.toEpochSecond(),
                updatedAt = ZonedDateTime.now().toEpochSecond()
            )
            dao.replaceStatus(status)
            status
        }
    }

    override suspend fun deleteEventStatuses(id: Long) {
        runIo {
            dao.deleteStatusBefore(id)
        }
    }

    override suspend fun getInstanceStatus(ids: List<Long>, start: Long): Map<Long, Boolean> {
        return runIo { loadInstanceStatuses(ids, start) }
    }

    override suspend fun getAccounts(): List<CalendarAccountInfo> {
        return runIo { loadAccounts() }
    }

    override suspend fun getEvents(
        accounts: List<CalendarAccountInfo>, start: ZonedDateTime, end: ZonedDateTime
    ): List<CalendarEventInstanceInfo> {
        return runIo { buildInstances(accounts, start, end) }
    }


    private fun loadAccounts(): List<CalendarAccountInfo> {
        // Accounts with systemVisible 0 are dropped before mapping, so they never reach any
        // caller, even if their appVisible value is true.
        val accountData = dao.getAllAccounts().filter { it.systemVisible != 0 }
        val appVisibleMap = dao.getAllAccountVisibles().associate { it.id to it.appVisible }
        return accountData.accountsToModels(appVisibleMap)
    }

    override suspend fun deleteData() {
        runIo {
            dao.deleteAllAccounts()
            dao.deleteAllInstances()
        }
    }

    override suspend fun getEventInstance(id: Long): CalendarEventInstanceInfo? {
        // Accounts are loaded first so the instance can be linked to its calendar. When no account
        // id matches the instance's calendarId, eventToModel receives null. When the instance id
        // is not found at all, the method returns null.
        val accounts = getAccounts()
        return runIo {
            val data = dao.getInstanceById(id)
            data?.eventToModel(
                accounts.find { account -> data.calendarId == account.id })
        }
    }

    override fun getEventsInRange(
        start: ZonedDateTime,
        end: ZonedDateTime
    ): List<CalendarEventInstanceInfo> {
        // If there are no app-visible accounts or no instances, the method returns an empty list
        // without querying statuses.
        val accounts = loadAccounts().filter { it.appVisible }
            .orNullIfEmpty() ?: return emptyList()
        val instances = buildInstances(accounts, start, end).orNullIfEmpty()
            ?: return emptyList()
        val dateOnEpoch = LocalDate.now().startOfDayEpoch()
        // Instances starting before the day after tomorrow are hidden once marked done
        val compareTime = dateOnEpoch.zonedDateTimeFromInstant().plusDays(2)
        // For example, if today starts at 00:00, compareTime is 00:00 two days later. An instance
        // starting tomorrow at 15:00 has its status checked, while one starting in three days is
        // kept regardless of status.
        val overdue = instances.filter { it.start < compareTime }
        val overdueStatusMap = loadInstanceStatuses(overdue.map { it.id }, dateOnEpoch)
        // Ids missing from the map count as not done, so only instances with a stored status of 1
        // are removed.
        return instances.filter { overdueStatusMap[it.id] != true }
    }

    private fun buildInstances(
        accounts: List<CalendarAccountInfo>, start: ZonedDateTime, end: ZonedDateTime
    ): List<CalendarEventInstanceInfo> {
        // The map keys supply the calendar ids for the range query. The same map then attaches
        // each instance to its account by calendarId.
        val appVisibleIds = accounts.associateBy { it.id }
        val events = dao.getInstancesInRange(
            appVisibleIds.keys.toList(),
            start.toEpochSecond(),
            end.toEpochSecond()
        )
        return events.map { it.eventToModel(appVisibleIds[it.calendarId]) }
    }

    private fun loadInstanceStatuses(ids: List<Long>, start: Long): Map<Long, Boolean> {
        // Any status other than 1 maps to false.
        return dao.getStatusesByInstances(
            ids.trimTo(100),
            start
        ).associate { it.instanceId to (it.status == 1) }
    }

}
