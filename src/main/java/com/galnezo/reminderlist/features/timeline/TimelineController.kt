/*
 * Turns the user's timeline preferences into `TimelineQuery` requests for the timeline screen.
 * `applyPreferences` copies values from `TimelineConfig` into private mutable flags, and every
 * query builder later reads those flags through `buildFilter`, so one instance carries state
 * between calls. Queries built before `applyPreferences` runs use the field defaults. The first
 * query spans a window centred on today. Later pages extend the loaded range by a fixed count,
 * forward from its end or backward from its start.
 */
package com.galnezo.reminderlist.features.timeline

import com.galnezo.reminderlist.features.note.NoteScreen
import com.galnezo.reminderlist.features.note.NoteType
import com.galnezo.reminderlist.features.note.typeToDbInt
import com.galnezo.reminderlist.features.timeline.configuration.TimelineConfig
import com.galnezo.reminderlist.features.timeline.repository.QueryParams
import com.galnezo.reminderlist.features.timeline.repository.TimelineQuery
import com.galnezo.reminderlist.settings.prefs.AppPreferences
import org.threeten.bp.LocalDate

class TimelineController : TimelineStrategy {
    private var showTasks = true
    private var showNotes = true
    private var hasCompletedFilter = false
    private var dayView = true
    private var groupedByDate = true
    private var useWeekRange = true
    private var compactView = true
    private var showChecklists = true
    private var showCompletedTasks = true
    private var showCompletedChecklists = true
    private var taskTypeId: Int? = null

    override val source = NoteScreen.TIMELINE

    override fun showsReminders(): Boolean = showTasks
    override fun showsDrafts(): Boolean = showNotes
    override fun hasFixedRange(): Boolean = hasCompletedFilter
    override fun reloadsOnReminderChanges(): Boolean = dayView
    fun isGroupedByDate(): Boolean = groupedByDate
    /**
     * Reports `compactView`, which `applyPreferences` sets from `config.showCards`.
     */
    override fun reloadsOnCalendarChanges(): Boolean = compactView
    /**
     * Reports `showCompletedTasks`, which `applyPreferences` sets from whether `config.showEvents`
     * is positive.
     */
    override fun showsCalendarEvents(): Boolean = showCompletedTasks

    override fun buildInitialState(action: TimelineAction.Initialize): TimelineQuery {
        // Resets the task-only filter from the action, replacing whatever `applyPreferences` last
        // set.
        setTaskTypeId(!action.showNotes)
        val center = LocalDate.now()

        // `useWeekRange` follows `config.showEmptyDates`; when true, the window runs from today
        // minus 7 to today plus 7, which is 15 days, and otherwise it spans 43 days.
        val daysBack = if (useWeekRange) 7L else 21L
        val startDate = center.minusDays(daysBack)
        val endDate = center.plusDays(daysBack)
        return buildRangeState(startDate, endDate)
    }

    override fun buildDateRangeQuery(
        startDate: LocalDate,
        endDate: LocalDate,
        isNext: Boolean
    ): TimelineQuery {
        val params = buildFilter()
        // Forward pages start at `endDate` and backward pages at `startDate`, so each request
        // continues from the edge of the range already loaded.
        return if (isNext) {
            TimelineQuery.QueryBase.ForwardRangeRequest(
                date = endDate,
                count = PAGE_SIZE_DAYS,
                params = params
            )
        } else {
            TimelineQuery.QueryBase.BackwardRangeRequest(
                date = startDate,
                count = PAGE_SIZE_DAYS,
                params = params
            )
        }
    }

    override fun rangeQuery(
        startDate: LocalDate,
        endDate: LocalDate
    ): TimelineQuery = buildRangeState(startDate, endDate)

    override fun applyPreferences(
        userPreferences: AppPreferences,
        state: TimelineState
    ): TimelineState {
        // The flags set below only change queries built after this call, because `buildFilter`
        // reads them at build time.
        val config = getConfiguration(userPreferences)
        setTaskTypeId(!config.showNotes)
        showChecklists = config.showChecklists
        // The two checks differ for negative values: a `showReminders` of -1 still shows
        // reminders, but a `showEvents` of -1 counts as off.
        showCompletedTasks = config.showEvents > 0
        showTasks = config.showReminders != 0
        showCompletedChecklists = config.showCompletedChecklists
        useWeekRange = config.showEmptyDates
        groupedByDate = config.showRepeatingTasks != 0
        compactView = config.showCards
        // Returns a copy of the state with only `config` replaced.
        return state.copy(config = config)
    }

    override fun getConfiguration(userPreferences: AppPreferences): TimelineConfig =
        userPreferences.getTimelineConfig()

    private fun buildRangeState(startDate: LocalDate, endDate: LocalDate): TimelineQuery {
        val params = buildFilter()
        return TimelineQuery.QueryBase.DateRangeRequest(startDate, endDate, params)
    }

    // Restricts the query to task notes when enabled, otherwise all note types are included.
    private fun setTaskTypeId(isChecklistItemsEnabled: Boolean) {
        taskTypeId = if (isChecklistItemsEnabled) {
            NoteType.TASK.typeToDbInt()
        } else null
    }

    private fun buildFilter() = QueryParams(
        isAllEnabled = (taskTypeId == null),
        isChecklistItemsEnabled = showChecklists,
        isCompletedEnabled = showCompletedChecklists
    )

    companion object {
        // Passed as `count` in every forward and backward page request.
        private const val PAGE_SIZE_DAYS = 30
    }
}
