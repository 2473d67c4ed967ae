/*
 * Holds one immutable snapshot of a timeline screen: loaded notes, reminders, calendar events and
 * repeating tasks, the built entry list with an optional DiffUtil result, the loaded date range
 * with a flag for each end, and the config, drafts and card counts.
 */
package com.galnezo.reminderlist.features.timeline

import androidx.recyclerview.widget.DiffUtil
import com.galnezo.reminderlist.features.calendar.sync.CalendarEventInstanceInfo
import com.galnezo.reminderlist.features.task.repeating.RepeatingTask2
import com.galnezo.reminderlist.features.timeline.configuration.TimelineConfig
import org.threeten.bp.LocalDate

data class TimelineState(
    val initialized: Boolean = false,
    val notes: TimelineNotes = TimelineNotes(),
    val reminders: TimelineReminders = TimelineReminders(),
    val events: List<CalendarEventInstanceInfo> = emptyList(),
    val repeatingTasks: List<RepeatingTask2> = emptyList(),
    val timeline: List<TimelineEntry3> = emptyList(),
    val timelineDiffResult: DiffUtil.DiffResult? = null,
    val startDate: LocalDate = LocalDate.now(),
    val endDate: LocalDate = LocalDate.now(),
    val selectedDate: LocalDate? = null,
    val futureEndReached: Boolean = false,
    val pastEndReached: Boolean = false,
    val queryParams: MiscTimelineParams = MiscTimelineParams(),
    val config: TimelineConfig = TimelineConfig.createDefault(),
    val dayView: Boolean = false,
    val drafts: TimelineDrafts = TimelineDrafts(),
    val cardCounts: TimelineCardCounts? = null,
)
