package com.galnezo.reminderlist.features.timeline.repository

import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.common.cache.MemoryCache
import com.galnezo.reminderlist.core.db.repository.DbCalendarRepository
import com.galnezo.reminderlist.core.db.repository.NoteRepository
import com.galnezo.reminderlist.features.calendar.sync.CalendarAccountInfo
import com.galnezo.reminderlist.features.calendar.sync.CalendarEventInstanceInfo
import com.galnezo.reminderlist.features.calendar.sync.CalendarNoteSync
import com.galnezo.reminderlist.features.calendar.sync.CalendarSyncEnabledChecker
import com.galnezo.reminderlist.features.note.Note2
import com.galnezo.reminderlist.features.note.NoteStatus
import com.galnezo.reminderlist.features.timeline.startOfDayEpoch
import com.galnezo.reminderlist.util.toDateTime
import org.threeten.bp.LocalDate

/**
 * 日历事件数据仓库，负责从数据库加载日历事件
 */
class CalendarEventsRepository(
    noteRepository: NoteRepository,
) {
    private val database = DbCalendarRepository.getInstance()

    private val accountsCache = MemoryCache<List<CalendarAccountInfo>>()
    private val eventsCache = MemoryCache<List<CalendarEventInstanceInfo>>()
    // tag 中保存上次查询状态时使用的实例 ID 集合
    private val statusCache = MemoryCache<Map<Long, Boolean>>()

    private val eventSync = CalendarNoteSync(database, noteRepository)

    private val calendarPermission = CalendarSyncEnabledChecker(ReflogApp.requireInstance())
    
    suspend fun getNoteForEvent(event: CalendarEventInstanceInfo, status: NoteStatus): Note2 {
        val note = eventSync.createNoteFromEvent(event, status)
        return note
    }

    fun clearCaches() {
        accountsCache.clear()
        eventsCache.clear()
        statusCache.clear()
    }

    /**
     * 加载日历事件列表
     * @return 用于展示的日历事件列表
     */
    suspend fun loadCalendarEvents(): List<CalendarEventInstanceInfo> {
        // When the checker reports disabled, this returns an empty list before any cache or
        // database access.
        if (!calendarPermission.isCalendarAvailable()) return emptyList()

        val today = LocalDate.now().startOfDayEpoch().toDateTime()

        // 1. 获取日历账户
        val accounts =
            accountsCache.getOrLoad {
                database.getAccounts()
            }

        // 2. 获取可见日历在接下来 31 天内的事件
        val eventInstances =
            eventsCache.getOrLoad {
                val eventInstances =
                    database.getEvents(
                        accounts.filter { it.appVisible },
                        today,
                        today.plusDays(31),
                    )
                eventInstances
            }

        // 3. 查询开始时间早于两天后的事件的完成状态
        val eventMap = loadCalendarInstanceStatus(
            eventInstances
                .filter {
                    it.start < today.plusDays(2)
                }.map { event -> event.id }
        )

        // 4. 筛选未完成事件
        return eventInstances.filter {
            // Only an explicit true hides an event. Events with no entry, such as those left out
            // of the status query in step 3, are kept.
            eventMap[it.id] != true
        }
    }

    suspend fun loadCalendarInstanceStatus(ids: List<Long>): Map<Long, Boolean> {
        // 本次查询的 ID 不全在上次查询的集合中时，清空状态缓存
        val lastStatusKeys = statusCache.tag as? Set<Long>
        // A null tag, after the first call or a clear, keeps the cache. A subset reuses the stored
        // map: after {1,2,3}, the set {2,3} is served from cache, while {3,4} forces a reload.
        if (lastStatusKeys != null && !lastStatusKeys.containsAll(ids)) {
            statusCache.clear()
        }

        // One timestamp is taken per call and passed to the status query.
        val now = LocalDate.now().startOfDayEpoch()
        val statusMap =
            statusCache.getOrLoad {
                database.getInstanceStatus(ids, now)
            }
        // The tag is replaced even on a cache hit, so it can shrink. After {1,2,3} then {2}, a
        // later {3} clears the cache.
        statusCache.tag = ids.toSet()
        return statusMap
    }

    // 更新事件完成状态
    suspend fun updateEventStatus(event: CalendarEventInstanceInfo, status: Boolean) {
        // A null result leaves both the status map and the tag untouched.
        val instanceStatus = eventSync.updateInstanceStatus(event, status) ?: return

        // 本地更新状态缓存
        val instances =
            statusCache.value ?: return
        val newMap = instances + (instanceStatus.instanceId to true)
        statusCache.value = newMap

        // 本地更新已查询的 ID 集合
        val lastStatusKeys = statusCache.tag as? Set<Long>
        // A null tag stays null.
        statusCache.tag = lastStatusKeys?.plus(instanceStatus.instanceId)
    }
}
