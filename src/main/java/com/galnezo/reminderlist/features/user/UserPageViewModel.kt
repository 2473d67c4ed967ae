/*
 * Builds weekly bar-chart data of completed tasks. The first call computes the current week's
 * start and remembers it. shiftWeek moves that start by seven days, and loadWeekData turns a
 * seven-day window into one bar and one weekday label per day.
 */
package com.galnezo.reminderlist.features.user

import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.StateViewModel
import com.galnezo.reminderlist.core.db.repository.DbNoteRepository
import com.galnezo.reminderlist.core.UiActions.UiAction
import com.galnezo.reminderlist.features.stats.charts.WeekChartData
import com.galnezo.reminderlist.util.DateFormatter
import com.galnezo.reminderlist.util.startOfWeek
import app.theme.fromResource
import com.github.mikephil.charting.data.BarEntry
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate

class UserPageViewModel : StateViewModel<UserPageState>(UserPageState()) {

    private val repository = DbNoteRepository.getInstance()
    /**
     * Stays null until resolveWeek first runs; once it is set, later weekStart arguments no longer
     * change it.
     */
    private var currentWeekStart: LocalDate? = null

    private fun resolveWeek(weekStart: DayOfWeek): LocalDate =
        currentWeekStart ?: LocalDate.now().startOfWeek(weekStart).also {
            currentWeekStart = it
        }

    fun shiftWeek(forward: Boolean, weekStart: DayOfWeek){
        val current = resolveWeek(weekStart)
        // For example, a week starting on day N moves to day N+7 going forward or to day N-7 going
        // back.
        currentWeekStart = current.plusDays(if(forward) 7 else -7)
    }

    override fun handleAction(action: UiAction) {}

    suspend fun loadWeekData(weekStart: DayOfWeek): WeekChartData {
        val start = resolveWeek(weekStart)
        // The range is inclusive: the start plus six days covers seven days.
        val end = start.plusDays(6)
        return getData(start, end)
    }

    private suspend fun getData(start: LocalDate, end: LocalDate): WeekChartData {
        val map = repository.countCompletedTasks(start, end)
        val entries = mutableListOf<BarEntry>()
        val labels = mutableListOf<String>()

        var day = start
        var i = 0
        while (day <= end) {
            // Days missing from the repository map count as zero.
            val count = map[day] ?: 0
            // The x value is the day index from 0 to 6, and the LocalDate is attached as the
            // entry's data.
            entries.add(BarEntry(i + 0.0f, count.toFloat(), day))
            labels.add(DateFormatter.getInstance().formatShortWeekday(day))
            day = day.plusDays(1)
            i++
        }

        return WeekChartData(
            entries,
            entries,
            labels,
            fromResource(R.string.generic_tasks_completed),
            start,
            end
        )
    }
}
