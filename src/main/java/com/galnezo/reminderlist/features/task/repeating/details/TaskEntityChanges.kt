package com.galnezo.reminderlist.features.task.repeating.details

import com.galnezo.reminderlist.core.db.repository.TaskEntity
import com.galnezo.reminderlist.features.task.repeating.RepeatingTask2

/**
 * The stored task an update starts from.
 */
internal val TaskEntity.task: RepeatingTask2
    get() = current

/**
 * The stored task, whose tags the server update starts from.
 */
internal val TaskEntity.note: RepeatingTask2
    get() = current

/**
 * The task as it is to be saved.
 */
internal fun TaskEntity.toRepeatingTask(): RepeatingTask2 = new

/**
 * The series now runs on other days (repeat mode, its days or the start date changed).
 */
internal val TaskEntity.startAtChanged: Boolean
    get() = scheduleChanged()

internal val TaskEntity.secondsOfDayChanged: Boolean
    get() = change<Any?>("time") != null

/**
 * Null for an empty id, as the usecases read a task id.
 */
internal fun emptyAsNull(id: String): String? = id.ifEmpty { null }
