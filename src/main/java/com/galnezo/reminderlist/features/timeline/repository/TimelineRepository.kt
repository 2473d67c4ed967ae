/*
 * Gathers timeline data from several database repositories and a calendar events repository. Board
 * lists, repeating reminders, user actions, repeating tasks and card counts are each held in their
 * own Cache, and the clear methods let callers drop them after the data changes. A page request
 * goes through loadItems: notes are fetched with the query's search params, checklists are
 * attached only if enabled, board list names are added, and a date span is picked for the page.
 * Reminders are returned together with the latest user actions, which come from a separate cache.
 */
package com.galnezo.reminderlist.features.timeline.repository

import com.galnezo.reminderlist.common.cache.Cache
import com.galnezo.reminderlist.core.db.entity.ReminderUserAction
import com.galnezo.reminderlist.core.db.repository.DbBoardRepository
import com.galnezo.reminderlist.core.db.repository.DbChecklistRepository
import com.galnezo.reminderlist.core.db.repository.DbNoteRepository
import com.galnezo.reminderlist.core.db.repository.DbReminderRepository
import com.galnezo.reminderlist.core.db.repository.DbRepeatingTaskRepository
import com.galnezo.reminderlist.core.db.repository.ReminderRepository
import com.galnezo.reminderlist.features.board.BoardList2
import com.galnezo.reminderlist.features.board.BoardListName
import com.galnezo.reminderlist.features.board.toBoardListName
import com.galnezo.reminderlist.features.calendar.sync.CalendarEventInstanceInfo
import com.galnezo.reminderlist.features.note.Note2
import com.galnezo.reminderlist.features.note.NoteStatus
import com.galnezo.reminderlist.features.reminders.ReminderModel
import com.galnezo.reminderlist.features.task.repeating.RepeatingTask2
import com.galnezo.reminderlist.features.timeline.TimelineCardCounts
import com.galnezo.reminderlist.features.timeline.TimelineDrafts
import com.galnezo.reminderlist.features.timeline.TimelineNotes
import com.galnezo.reminderlist.features.timeline.TimelineReminders
import com.galnezo.reminderlist.util.logDebug
import com.galnezo.reminderlist.util.runIo
import org.threeten.bp.LocalDate

class LegacyTimelineRepository {

    /**
     * Returns the first timestamp in list order, not the smallest, so it depends on the notes
     * already being sorted.
     */
    private fun findEarliestStart(notes: List<Note2>): LocalDate? {
        return notes.mapNotNull { it.timestamp?.timestamp }.firstOrNull()?.toLocalDate()
    }

    /**
     * Returns the last timestamp in list order, or null when no note has a timestamp.
     */
    private fun findLatestEnd(notes: List<Note2>): LocalDate? {
        return notes.mapNotNull { it.timestamp?.timestamp }.lastOrNull()?.toLocalDate()
    }


    private val noteRepository = DbNoteRepository.getInstance()
    private val checklistRepository = DbChecklistRepository.getInstance()
    private val reminderRepository: ReminderRepository = DbReminderRepository.getInstance()
    /**
     * Unlike the other repositories this one is public, so callers can reach the board repository
     * directly.
     */
    val draftListDao = DbBoardRepository.getInstance()
    private val repeatingTaskRepository = DbRepeatingTaskRepository.getInstance()
    private val calendarSyncLoader = CalendarEventsRepository(noteRepository = noteRepository)

    //caches
    private val userActionsCache = Cache<Map<String, ReminderUserAction?>>()
    private val reminderCache = Cache<List<ReminderModel>>()
    private val boardCache = Cache<List<BoardList2>>()
    private val repeatingTaskCache = Cache<List<RepeatingTask2>>()
    private val cardCountCache = Cache<TimelineCardCounts>()

    /**
     * The event's status is updated before its note is requested, so the note is fetched after
     * that update.
     */
    suspend fun createTaskFromEvent(calendarEvent: CalendarEventInstanceInfo, status: NoteStatus): Note2? {
        calendarSyncLoader.updateEventStatus(calendarEvent, true)
        return calendarSyncLoader.getNoteForEvent(calendarEvent, status)
    }

    /**
     * The cache holds every repeating reminder unfiltered. The enabled and showInTimeline filter
     * runs again on each call, so changing a flag needs no cache clear.
     */
    private suspend fun getActiveReminders(): List<ReminderModel> {
        return reminderCache.load {
            reminderRepository.getRepeatingReminders()
        }.filter {
            it.enabled && it.showInTimeline
        }
    }

    suspend fun getDraftLists(): List<BoardList2> {
        return boardCache.load {
            draftListDao.loadAllLists()
        }
    }

    /**
     * toMap keeps the last pair for a repeated id, so two lists with the same id leave only the
     * later one in the map.
     */
    suspend fun getDraftListsMap(): Map<String, BoardListName> {
        val items = getDraftLists()
        return items.map { it.id to it.toBoardListName() }.toMap()
    }

    fun clearCalendarSyncs() {
        calendarSyncLoader.clearCaches()
    }

    fun clearCardCounts() {
        cardCountCache.clear()
    }

    fun clearBoards() {
        boardCache.clear()
    }

    fun clearUserActions() {
        userActionsCache.clear()
    }

    /**
     * User actions are cleared together with reminders because loadReminders returns both as one
     * TimelineReminders.
     */
    fun clearReminders() {
        reminderCache.clear()
        userActionsCache.clear()
    }

    fun clearRepeatingTasks() {
        repeatingTaskCache.clear()
    }

    suspend fun loadBoardLists(): TimelineDrafts {
        return TimelineDrafts(
            lists = getDraftListsMap()
        )
    }

    suspend fun loadCalendarEvents(): List<CalendarEventInstanceInfo> {
        return calendarSyncLoader.loadCalendarEvents()
    }

    suspend fun loadCardCounts(): TimelineCardCounts {
        return cardCountCache.load {
            noteRepository.getTimelineCardCounts()
        }
    }

    /**
     * Notes without a checklist add no id. apply returns the entry map itself, so the deleted-item
     * scan only logs and does not remove deleted items.
     */
    private suspend fun loadChecklistByNotes(notes: List<Note2>): Map<String, ChecklistEntry> {
        val checklistIds = notes.mapNotNull { it.checklist?.id }

        return checklistRepository.loadChecklistsItems(
            ids = checklistIds,
        ).toEntryMap().apply {
            values.forEach { checklist ->
                checklist.items.filter { it.deleted }.forEach {
                    logDebug { "Delete item found: ${it.title} -- ${checklist.id}" }
                }
            }
        }
    }

    private suspend fun loadItems(query: TimelineQuery.QueryBase): TimelineResponse {
        val result = noteRepository.loadNotes(
            params = query.toSearchParams()
        )

        // Checklists are attached only when checklist items are shown; otherwise the map is
        // empty.
        val checklists = if (query.params.isChecklistItemsEnabled) {
            loadChecklistByNotes(result)
        } else {
            emptyMap()
        }
        val drafts = loadBoardLists()

        // A backward request starts at the last timestamp among the loaded notes. With no
        // timestamped notes it starts at the day before query.date, so for day D the span is D−1
        // to D.
        val startDate = when (query) {
            is TimelineQuery.QueryBase.DateRangeRequest -> query.startDate
            is TimelineQuery.QueryBase.ForwardRangeRequest -> query.date
            is TimelineQuery.QueryBase.BackwardRangeRequest ->
                findLatestEnd(result) ?: query.date.minusDays(1)
        }
        // A forward request ends at the last timestamp among the loaded notes, in list order, or
        // at the day after query.date, so an empty page still spans one day.
        val endDate = when (query) {
            is TimelineQuery.QueryBase.DateRangeRequest -> query.endDate
            is TimelineQuery.QueryBase.ForwardRangeRequest ->
                findLatestEnd(result) ?: query.date.plusDays(1)
            is TimelineQuery.QueryBase.BackwardRangeRequest -> query.date
        }

        // The span is picked after loading, so a date range request keeps its bounds even when it
        // returns no notes.
        return TimelineResponse(
            startDate = startDate,
            endDate = endDate,
            notes = TimelineNotes(
                notes = result,
                checklists = checklists,
            ),
            drafts = drafts,
        )
    }

    /**
     * The when must cover every TimelineQuery subtype, and QueryBase is its only branch here.
     */
    suspend fun loadItems(query: TimelineQuery): TimelineResponse = when (query) {
        is TimelineQuery.QueryBase -> loadItems(query)
    }

    suspend fun loadReminders(): TimelineReminders {
        // The fetch runs through runIo inside the cache loader, so the IO call is made only when
        // the cache has to load.
        val userActions = userActionsCache.load {
            runIo { reminderRepository.getLatestUserActions() }
        }
        val reminders = getActiveReminders()

        return TimelineReminders(
            reminders = reminders,
            actions = userActions,
        )
    }

    suspend fun loadRepeatingTasks(): List<RepeatingTask2> {
        return repeatingTaskCache.load {
            repeatingTaskRepository.getAll()
        }
    }

    /**
     * Reads straight from the note repository with no cache, so the result reflects the stored
     * note at call time.
     */
    suspend fun loadNote(
        id: String
    ): Note2? {
        return noteRepository.loadNote(id)
    }
}
