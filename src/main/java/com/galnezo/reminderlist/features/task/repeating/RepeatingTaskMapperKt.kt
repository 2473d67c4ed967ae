/*
 * Converts repeating tasks between the domain model RepeatingTask2, the database entity
 * RepeatingTask and the task Notes generated from them. toEntity folds the start date and time of
 * day into one epoch-second start timestamp using the metadata timezone, and toModel splits it
 * back in that same zone. toTaskEntity builds a fresh pending note for one occurrence date, while
 * toUpdateEntity rewrites an already generated note. Both get the note's reminder from
 * buildReminder, which turns the task's relative reminder string into an absolute time. updateTag
 * swaps an edited tag into tasks that already carry it.
 */
package com.galnezo.reminderlist.features.task.repeating

import com.galnezo.reminderlist.core.db.entity.ChecklistMetadata
import com.galnezo.reminderlist.core.db.entity.MiniTag
import com.galnezo.reminderlist.core.db.entity.RepeatingTask
import com.galnezo.reminderlist.core.db.entity.replace
import com.galnezo.reminderlist.data.model.priority.Priority
import com.galnezo.reminderlist.data.model.priority.PriorityMapper
import com.galnezo.reminderlist.features.board.Timestamp
import com.galnezo.reminderlist.features.note.Note
import com.galnezo.reminderlist.features.note.NoteBoardList
import com.galnezo.reminderlist.features.note.NoteKind
import com.galnezo.reminderlist.features.note.NoteStatus
import com.galnezo.reminderlist.features.note.NoteType
import com.galnezo.reminderlist.features.reminders.Recurrence
import com.galnezo.reminderlist.features.reminders.Reminder2
import com.galnezo.reminderlist.features.reminders.ReminderMetadata
import com.galnezo.reminderlist.features.reminders.TaskKind
import com.galnezo.reminderlist.features.reminders.datefields.RelativeReminder
import com.galnezo.reminderlist.features.reminders.datefields.getReminderTime
import com.galnezo.reminderlist.features.reminders.datefields.toPatten
import com.galnezo.reminderlist.features.reminders.parseRepeatMode
import com.galnezo.reminderlist.util.toZonedDateTime
import com.galnezo.reminderlist.util.zonedDateTimeFromInstant
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.ZonedDateTime

/**
 * Defaults are a daily recurrence at 09:00 starting today, with an empty id and no end. The
 * created and updated values both hold the same current epoch-second value.
 */
fun createDefault(): RepeatingTask2 {
    val now = ZonedDateTime.now()
    val millis = now.toEpochSecond()
    return RepeatingTask2(
        "", null, "", "", emptySet(), Priority.UNPRIORITZED, null, null, Recurrence.DAILY,
        LocalTime.of(9, 0), ReminderMetadata.defaultFor(), now.toLocalDate(), null, null, null, millis, millis, null, false
    )
}

/**
 * Returns null when the task has no reminder string or RelativeReminder.parse rejects it.
 * Otherwise the reminder time is computed against the occurrence's due time, which is date at the
 * task's time of day, and is stamped with now's epoch seconds.
 */
private fun RepeatingTask2.buildReminder(
    date: LocalDate,
    now: ZonedDateTime
): Reminder2? {
    val dueTime = date.toZonedDateTime(secondsOfDay)
    return reminder?.let {
        RelativeReminder.parse(it)?.let { relReminder ->
            Reminder2(
                "",
                relReminder.getReminderTime(dueTime),
                relReminder.toPatten(),
                TaskKind.TASK,
                now.toEpochSecond()
            )
        }
    }
}

internal fun RepeatingTask2.isExpired(date: LocalDate): Boolean {
    // A null endTimestamp never expires. Otherwise the task is expired when its date is on or
    // before date, so the end day itself counts as expired.
    return endTimestamp != null && endTimestamp.toLocalDate() <= date
}

/**
 * The start is stored as epoch seconds of startDate at secondsOfDay in the metadata timezone, so
 * toModel must read it back in that zone to recover the same date. Tags are not written, and
 * deleted becomes 1 or 0.
 */
fun RepeatingTask2.toEntity(): RepeatingTask = RepeatingTask(
    taskId,
    serverId,
    title,
    description,
    repeatMode.label,
    startDate.toZonedDateTime(secondsOfDay, metadata.timezone).toEpochSecond(),
    endTimestamp?.toEpochSecond(),
    secondsOfDay.toSecondOfDay(),
    metadata.toJson(),
    priority.level,
    1,
    lastCreated,
    createdAt,
    updatedAt,
    syncedAt,
    if (deleted) 1 else 0
)

/**
 * Tags always come back empty here. The start timestamp is converted with the zone from the
 * metadata JSON, matching toEntity, while the end timestamp is converted without a zone argument.
 * isDeleted maps to true only for 1.
 */
fun RepeatingTask.toModel(): RepeatingTask2 {
    val repetitionMetadata = ReminderMetadata.fromJson(metadata)
    return RepeatingTask2(
        id, serverId, title, description, emptySet(), PriorityMapper.toPriority(priority), null, null,
        parseRepeatMode(mode), LocalTime.ofSecondOfDay(secondsOfDay.toLong()), repetitionMetadata,
        startTimestamp.zonedDateTimeFromInstant(repetitionMetadata.timezone).toLocalDate(),
        endTimestamp?.zonedDateTimeFromInstant(), null,
        lastCreated, createdAt, updatedAt, syncedAt, isDeleted == 1
    )
}

fun List<RepeatingTask>.toModel(): List<RepeatingTask2> = map { it.toModel() }

/**
 * The note's timestamp is the occurrence date at the task's time of day. created comes from the
 * caller, while updated and the reminder stamp use the current time. repeatingTaskId links the
 * note back to its task.
 */
internal fun RepeatingTask2.toTaskEntity(
    date: LocalDate,
    metadata: ChecklistMetadata?,
    list: NoteBoardList?,
    createdAt: ZonedDateTime
): Note {
    val start = ZonedDateTime.now()
    return Note(
        id = "",
        title = title,
        description = description,
        created = createdAt,
        updated = start,
        timestamp = Timestamp.of(date, secondsOfDay),
        tags = tags,
        type = NoteType.TASK,
        taskStatus = NoteStatus.PENDING,
        priority = priority,
        reminder = buildReminder(date, start),
        checklist = metadata,
        list = list,
        generatedBy = NoteKind.REPEATING_TASK,
        repeatingTaskId = taskId,
        deleted = false
    )
}

/**
 * Keeps the note's date and changes only its time of day. If the note has no timestamp, both
 * timestamp and reminder become null.
 */
internal fun RepeatingTask2.toUpdateEntity(
    note: Note
): Note {
    val now = ZonedDateTime.now()
    return note.copy(
        title = title,
        description = description,
        updated = now,
        timestamp = note.timestamp?.withTime(secondsOfDay),
        tags = tags,
        priority = priority,
        reminder = note.timestamp?.date?.let {
            buildReminder(it, now)
        }
    )
}

/**
 * A tag is replaced only when one with the same id is already present. Otherwise the same instance
 * is returned, so unaffected tasks are not copied.
 */
internal fun RepeatingTask2.updateTag(tag: MiniTag): RepeatingTask2 {
    if (tags.any { it.id == tag.id }) {
        return copy(
            tags = tags.replace(tag)
        )
    } else {
        return this
    }
}

fun List<RepeatingTask2>.updateTag(tag: MiniTag): List<RepeatingTask2> = map { it.updateTag(tag) }
