package com.galnezo.reminderlist.features.task.repeating

import com.galnezo.reminderlist.core.db.entity.ChecklistMetadata
import com.galnezo.reminderlist.core.db.entity.MiniTag
import com.galnezo.reminderlist.core.db.entity.RepeatingTask
import com.galnezo.reminderlist.core.db.entity.replace
import com.galnezo.reminderlist.data.model.priority.Priority
import com.galnezo.reminderlist.data.model.priority.priorityFromValue
import com.galnezo.reminderlist.features.board.Timestamp
import com.galnezo.reminderlist.features.note.Note
import com.galnezo.reminderlist.features.note.NoteBoardList
import com.galnezo.reminderlist.features.note.NoteOrigin
import com.galnezo.reminderlist.features.note.NoteStatus
import com.galnezo.reminderlist.features.note.NoteType
import com.galnezo.reminderlist.features.reminders.Recurrence
import com.galnezo.reminderlist.features.reminders.Reminder
import com.galnezo.reminderlist.features.reminders.ReminderMetadata
import com.galnezo.reminderlist.features.reminders.TaskKind
import com.galnezo.reminderlist.features.reminders.datefields.RelativeReminder
import com.galnezo.reminderlist.features.reminders.datefields.reminderOffset
import com.galnezo.reminderlist.features.reminders.datefields.reminderTime
import com.galnezo.reminderlist.features.reminders.repeatModeFromValue
import com.galnezo.reminderlist.util.combineDateTime
import com.galnezo.reminderlist.util.dateTimeFromMillis
import com.galnezo.reminderlist.util.dateTimeInZone
import com.galnezo.reminderlist.util.toZonedDateTime
import k.b.a.f_2
import k.b.a.h_2
import k.b.a.t

/**
 * createdAt and updatedAt share one millis value taken from the same instant.
 */
fun createDefault(): RepeatingTaskModel {
    val now = t.P()
    val millis = now.x()
    return RepeatingTaskModel(
        "", null, "", "", emptySet(), Priority.UNPRIORITZED, null, null, Recurrence.DAILY,
        h_2.H(9, 0), ReminderMetadata.createDefault(), now.A(), null, null, null, millis, millis, null, false
    )
}

/**
 * Returns null when there is no reminder or RelativeReminder.parse rejects it. The reminder time
 * is derived from the occurrence date combined with secondsOfDay.
 */
private fun RepeatingTaskModel.buildReminder(
    date: f_2,
    now: t
): Reminder? {
    val dueTime = combineDateTime(date, secondsOfDay)
    return reminder?.let {
        RelativeReminder.parse(it)?.let { relReminder ->
            Reminder(
                "",
                reminderTime(relReminder, dueTime),
                reminderOffset(relReminder),
                TaskKind.TASK,
                now.x()
            )
        }
    }
}

internal fun RepeatingTaskModel.isExpired(date: f_2): Boolean {
    // A null endDate never expires. Otherwise the task is expired when endDate.A() is on or before
    // date, so the end day itself counts as expired.
    return endDate != null && endDate.A() <= date
}

fun RepeatingTaskModel.toEntity(): RepeatingTask = RepeatingTask(
    taskId,
    serverId,
    title,
    description,
    repeatMode.value,
    toZonedDateTime(startDate, secondsOfDay, metadata.timezone).x(),
    endDate?.x(),
    secondsOfDay.U(),
    metadata.toJson(),
    priority.value,
    1,
    lastCreated,
    createdAt,
    updatedAt,
    syncedAt,
    if (isDeleted) 1 else 0
)

fun RepeatingTask.toModel(): RepeatingTaskModel {
    val repetitionMetadata = ReminderMetadata.fromJson(metadata)
    // Tags are not stored in the entity, so the model always comes back with an empty tag set.
    return RepeatingTaskModel(
        id, serverId, title, description, emptySet(), priorityFromValue(priority), null, null,
        repeatModeFromValue(mode), h_2.L(secondsOfDay), repetitionMetadata,
        dateTimeInZone(startTimestamp, repetitionMetadata.timezone).A(),
        endTimestamp?.let { dateTimeFromMillis(it) }, null,
        lastCreated, createdAt, updatedAt, syncedAt, isDeleted == 1
    )
}

fun List<RepeatingTask>.toModel(): List<RepeatingTaskModel> = map { it.toModel() }

internal fun RepeatingTaskModel.toTaskEntity(
    date: f_2,
    metadata: ChecklistMetadata?,
    list: NoteBoardList?,
    createdAt: t
): Note {
    // updatedAt and the reminder's creation stamp share this instant, while createdAt comes from
    // the caller.
    val start = t.P()
    return Note(
        id = "",
        title = title,
        description = description,
        createdAt = createdAt,
        updatedAt = start,
        timestamp = Timestamp.of(date, secondsOfDay),
        tags = tags,
        type = NoteType.TASK,
        status = NoteStatus.PENDING,
        priority = priority,
        reminder = buildReminder(date, start),
        checklistMetadata = metadata,
        boardList = list,
        origin = NoteOrigin.REPEATING_TASK,
        taskTemplateId = taskId,
        archived = false
    )
}

internal fun RepeatingTaskModel.toUpdateEntity(
    note: Note
): Note {
    val now = t.P()
    return note.copy(
        title = title,
        description = description,
        updatedAt = now,
        timestamp = note.timestamp?.withTime(secondsOfDay),
        tags = tags,
        priority = priority,
        reminder = note.timestamp?.date?.let {
            // A note without a timestamp keeps a null timestamp and its reminder becomes null.
            buildReminder(it, now)
        }
    )
}

/**
 * Only replaces a tag with a matching id. An unknown tag is never added, and the same instance is
 * returned.
 */
internal fun RepeatingTaskModel.updateTag(tag: MiniTag): RepeatingTaskModel {
    if (tags.any { it.id == tag.id }) {
        return copy(
            tags = tags.replace(tag)
        )
    } else {
        return this
    }
}

fun List<RepeatingTaskModel>.updateTag(tag: MiniTag): List<RepeatingTaskModel> = map { it.updateTag(tag) }
