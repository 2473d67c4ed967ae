/*
 * Holds the immutable screen state for a repeating task: the task, its tags, priority, checklist,
 * reminder, recurrence, start date, end time, timezone and any source bookmark or task id. Every
 * field has a default, so a new instance describes an uninitialized create screen with a weekly
 * recurrence at 09:00. Changes are made by copying this data class.
 */
package com.galnezo.reminderlist.features.task.repeating.details

import com.galnezo.reminderlist.data.model.priority.Priority
import com.galnezo.reminderlist.features.note.ChecklistState
import com.galnezo.reminderlist.features.reminders.Recurrence
import com.galnezo.reminderlist.features.reminders.ReminderMetadata
import com.galnezo.reminderlist.features.reminders.datefields.RelativeReminder
import com.galnezo.reminderlist.features.tags.manage.ManageTagsState
import com.galnezo.reminderlist.features.task.repeating.RepeatingTask2
import com.galnezo.reminderlist.features.task.repeating.createDefault
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime

/**
 * The startDate and timezone defaults are read from the clock and the system zone each time an
 * instance is built without them, so default states built on different days or zones differ.
 */
data class RepeatingTaskState(
    val initialized: Boolean = false,
    val isCreateMode: Boolean = true,

    val task: RepeatingTask2 = createDefault(),
    val tags: ManageTagsState = ManageTagsState(),

    val priority: Priority = Priority.UNPRIORITZED,

    val reminder: RelativeReminder? = null,
    val checklist: ChecklistState = ChecklistState(),
    val secondsOfDay: LocalTime = LocalTime.of(9, 0),

    val repeatMode: Recurrence = Recurrence.WEEKLY,
    val metadata: ReminderMetadata = ReminderMetadata.defaultFor(),
    val endTime: ZonedDateTime? = null,
    val startDate: LocalDate = LocalDate.now(),
    val timezone: ZoneId = ZoneId.systemDefault(),
    val boardListId: String? = null,
    val totalRepeatingTasks: Int = -1,

    val fromBookmarkId: String? = null,
    val fromTaskId: String? = null,
    val savedTitle: String = "",
    val savedDescription: String = "",
) {
    /**
     * Returns false only when both fromBookmarkId and fromTaskId are null.
     */
    fun hasFromReference() = fromBookmarkId != null || fromTaskId != null

    /**
     * A read-only alias that returns the constructor's initialized flag unchanged.
     */
    val isInitialized get() = initialized
}
