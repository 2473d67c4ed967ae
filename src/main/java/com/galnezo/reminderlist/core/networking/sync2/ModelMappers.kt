/*
 * Converts between network models and the app's reminder and checklist models, in both directions.
 */
package com.galnezo.reminderlist.core.networking.sync2

import com.galnezo.reminderlist.core.networking.model.ChecklistModel
import com.galnezo.reminderlist.core.networking.model.NoteReminders
import com.galnezo.reminderlist.core.networking.model.ReminderToPush
import com.galnezo.reminderlist.core.networking.model.UpdateChecklist
import com.galnezo.reminderlist.features.checklist.Checklist2
import com.galnezo.reminderlist.features.checklist.toEntity
import com.galnezo.reminderlist.features.checklist.toModel
import com.galnezo.reminderlist.features.reminders.Reminder2
import com.galnezo.reminderlist.features.reminders.TaskKind
import com.galnezo.reminderlist.util.startOfDay
import org.threeten.bp.ZonedDateTime

/**
 * Uses only the first reminder, so a null or empty list gives null. The due date is moved to the
 * start of its day, and the last constructor argument is the current epoch second.
 */
fun NoteReminders.reminder(): Reminder2? {
    val reminder = (reminders)?.firstOrNull() ?: return null

    return Reminder2(
        reminder.listId.orEmpty(),
        startOfDay(reminder.dueDate),
        reminder.title,
        TaskKind.TASK,
        ZonedDateTime.now().toEpochSecond()
    )
}

fun ChecklistModel.toDbModel(): Checklist2 = checklist.toModel().copy(items = items.map { it.toModel() })

/**
 * Field names change in this mapping: id becomes listId and relativeTime becomes title, while
 * timestamp is sent as epoch seconds.
 */
fun Reminder2.toReminderToPush() = ReminderToPush(
    listId = id,
    dueDate = timestamp.toEpochSecond(),
    title = relativeTime
)

fun Checklist2.toUpdateChecklist() =  UpdateChecklist(toEntity(), this.items.map { it.toEntity() })
