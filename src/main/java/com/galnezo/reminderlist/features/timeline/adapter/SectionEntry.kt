/*
 * Wraps four kinds of timeline item (notes, reminders, calendar events and repeating tasks) in one
 * sealed type. Each kind exposes a time of day, a priority and a title, so entries from different
 * sources can be handled together.
 */
package com.galnezo.reminderlist.features.timeline.adapter

import com.galnezo.reminderlist.data.model.priority.Priority
import com.galnezo.reminderlist.features.board.BoardListName
import com.galnezo.reminderlist.features.calendar.sync.CalendarEventInstanceInfo
import com.galnezo.reminderlist.features.note.Note2
import com.galnezo.reminderlist.features.reminders.ReminderModel
import com.galnezo.reminderlist.features.task.repeating.RepeatingTask2
import org.threeten.bp.LocalTime
import org.threeten.bp.ZonedDateTime

sealed class SectionEntry(
    val timeOfDay: LocalTime,
    val priority: Priority,
    val title: String
) {
    /**
     * The time of day is passed in separately instead of being read from the note. Priority and
     * title come from the note.
     */
    data class SectionNote(val note: Note2, val listName: BoardListName?, val time: LocalTime)
        : SectionEntry(time, note.priority, note.displayTitle)

    /**
     * Reminders and events have no priority of their own, so both get Priority.UNPRIORITZED.
     */
    data class SectionReminder(val reminder: ReminderModel)
        : SectionEntry(reminder.secondsOfDay, Priority.UNPRIORITZED, reminder.title)

    /**
     * Only the clock time of the event's start is kept as timeOfDay. Its date and zone are
     * dropped.
     */
    data class SectionEvent(val event: CalendarEventInstanceInfo)
        : SectionEntry(event.start.toLocalTime(), Priority.UNPRIORITZED, event.title)

    /**
     * timeOfDay comes from task.secondsOfDay, not from adjustedTimestamp.
     */
    data class SectionRepeatingTask(
        val task: RepeatingTask2,
        val adjustedTimestamp: ZonedDateTime
    ) : SectionEntry(task.secondsOfDay, task.priority, task.title)
}
