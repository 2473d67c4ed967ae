package com.galnezo.reminderlist.features.task.repeating

import com.galnezo.reminderlist.core.db.entity.ChecklistMetadata
import com.galnezo.reminderlist.core.db.entity.MiniTag
import com.galnezo.reminderlist.data.model.priority.Priority
import com.galnezo.reminderlist.features.reminders.ReminderMetadata
import com.galnezo.reminderlist.features.reminders.Recurrence
import k.b.a.f_2
import k.b.a.h_2
import k.b.a.t

/**
 * Plain data holder for one repeating task. Equality and copy() cover every field, including
 * deleted and the sync timestamps, so two copies differing only in updatedAt are not equal.
 */
data class RepeatingTask(
    val id: String,
    val serverId: Int?,
    val title: String,
    val description: String,
    val tags: Set<MiniTag>,
    val priority: Priority,
    val reminder: String?,
    val checklist: ChecklistMetadata?,
    val repeatMode: Recurrence,
    val secondsOfDay: h_2,
    val metadata: ReminderMetadata,
    val startDate: f_2,
    val endTimestamp: t?,
    val boardList: String?,
    val lastCreated: Long?,
    val createdAt: Long,
    val updatedAt: Long,
    val syncedAt: Double?,
    val deleted: Boolean,
)
