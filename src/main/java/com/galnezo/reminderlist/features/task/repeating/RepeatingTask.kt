/*
 * Holds one repeating task as a value: its content (title, description, tags, priority,
 * checklist), its schedule (repeatMode with metadata, time of day, start date, optional end) and
 * its sync fields. Being a data class, it compares and copies by value.
 */
package com.galnezo.reminderlist.features.task.repeating

import com.galnezo.reminderlist.core.db.entity.ChecklistMetadata
import com.galnezo.reminderlist.core.db.entity.MiniTag
import com.galnezo.reminderlist.data.model.priority.Priority
import com.galnezo.reminderlist.features.reminders.ReminderMetadata
import com.galnezo.reminderlist.features.reminders.Recurrence
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.ZonedDateTime

data class RepeatingTask(
    val taskId: String,
    val serverId: Int?,
    val title: String,
    val description: String,
    val tags: Set<MiniTag>,
    val priority: Priority,
    val reminder: String?,
    val checklist: ChecklistMetadata?,
    val repeatMode: Recurrence,
    val secondsOfDay: LocalTime,
    val metadata: ReminderMetadata,
    val startDate: LocalDate,
    val endTimestamp: ZonedDateTime?,
    val boardList: String?,
    val lastCreated: Long?,
    val createdAt: Long,
    val updatedAt: Long,
    val syncedAt: Double?,
    val deleted: Boolean,
)

/**
 * Same type under a second name, so values pass between both without conversion.
 */
typealias RepeatingTask2 = RepeatingTask
