/*
 * Holds the reminder editor's full state as one immutable snapshot: the loaded reminder plus the
 * edited values of its fields, which hasChanges compares one by one against that reminder.
 */
package com.galnezo.reminderlist.features.reminders.details

import com.galnezo.reminderlist.features.reminders.Recurrence
import com.galnezo.reminderlist.features.reminders.ReminderMetadata
import com.galnezo.reminderlist.features.reminders.ReminderModel
import com.galnezo.reminderlist.features.reminders.newReminder
import com.galnezo.reminderlist.features.tags.manage.ManageTagsState
import com.galnezo.reminderlist.features.note.EditMode
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime

data class ReminderState(
        val initialized: Boolean = false,
        val mode: EditMode = EditMode.CREATE,
        val reminder: ReminderModel = newReminder(0),
        val metadata: ReminderMetadata = ReminderMetadata.defaultFor(),
        val alarmTime: LocalTime = LocalTime.now(),
        val repeatMode: Recurrence = Recurrence.WEEKLY,
        val createNoteWhenDone: Boolean = true,
        val showInTimeline: Boolean = true,
        val tags: ManageTagsState = ManageTagsState(),
        val reminderStartDate: LocalDate = LocalDate.now(),
        val reminderEndTime: ZonedDateTime? = null,
        val timezone: ZoneId = ZoneId.systemDefault(),
        val savedTitle: String = "",
        val savedDescription: String = ""
)
