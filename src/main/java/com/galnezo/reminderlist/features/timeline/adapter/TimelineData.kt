/*
 * Holds the source data for building the timeline: notes, drafts, reminders, calendar event
 * instances and repeating tasks. It also carries a list of dates to keep and the card counts.
 * cardCounts may be null; every other field is required.
 */
package com.galnezo.reminderlist.features.timeline.adapter

import com.galnezo.reminderlist.features.calendar.sync.CalendarEventInstanceInfo
import com.galnezo.reminderlist.features.task.repeating.RepeatingTask2
import com.galnezo.reminderlist.features.timeline.TimelineCardCounts
import com.galnezo.reminderlist.features.timeline.TimelineDrafts
import com.galnezo.reminderlist.features.timeline.TimelineNotes
import com.galnezo.reminderlist.features.timeline.TimelineReminders
import org.threeten.bp.LocalDate

data class TimelineData(
    val notes: TimelineNotes,
    val drafts: TimelineDrafts,
    val reminders: TimelineReminders,
    val events: List<CalendarEventInstanceInfo>,
    val repeatingTasks: List<RepeatingTask2>,
    val datesToKeep: List<LocalDate>,
    val cardCounts: TimelineCardCounts?
)
