package com.galnezo.reminderlist.features.reminders

import app.theme.fromResource
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.db.entity.MiniTag
import com.galnezo.reminderlist.core.db.entity.SingleReminder
import com.galnezo.reminderlist.core.db.entity.replace
import com.galnezo.reminderlist.features.reminders.Recurrence.DAILY
import com.galnezo.reminderlist.features.reminders.Recurrence.INVALID
import com.galnezo.reminderlist.features.reminders.Recurrence.MONTHLY
import com.galnezo.reminderlist.features.reminders.Recurrence.WEEKLY
import com.galnezo.reminderlist.features.reminders.Recurrence.YEARLY
import com.galnezo.reminderlist.features.reminders.datefields.RelativeReminder
import com.galnezo.reminderlist.features.reminders.datefields.ReminderTimes
import com.galnezo.reminderlist.util.secondsOfDay
import com.galnezo.reminderlist.util.toDateTime
import com.galnezo.reminderlist.util.toZonedDateTime
import com.galnezo.reminderlist.util.zonedDateTimeFromInstant
import k.b.a.f_2
import k.b.a.h_2
import k.b.a.t

/**
 * Collapses modes that cover every day into DAILY. For example, WEEKLY with weekdays
 * [1,1,1,1,1,1,1] becomes DAILY, and so does MONTHLY with 31 month days. Any other mode comes back
 * unchanged.
 */
fun ReminderMetadata.autoFixMode(mode: Recurrence): Recurrence {
    var validMode = mode
    if (validMode == WEEKLY && weekdays.filter { it == 1 }.size == 7) {
        validMode = DAILY
    }
    if (validMode == MONTHLY && monthDays.size == 31) {
        validMode = DAILY
    }
    return validMode
}

/**
 * A fresh reminder has an empty id and starts out disabled. Its createdAt and updatedAt are both
 * set from t.P() at call time.
 */
fun newReminder(secondsOfDay: Int, repeatMode: Recurrence = DAILY, startTime: f_2 = f_2.c0()): Reminder {
    return Reminder(
        id = "",
        title = "",
        description = "",
        repeatMode = repeatMode,
        secondsOfDay = h_2.L(secondsOfDay),
        metadata = ReminderMetadata.ReminderMetadataFactory.create(),
        tags = emptySet(),

        enabled = false,
        startDate = startTime,
        endTimestamp = null,

        createdAt = t.P(),
        updatedAt = t.P(),
        createNoteWhenDone = true,
        deleted = false,
        showInTimeline = true,
        skipSync = false,
    )
}

/**
 * Matching is exact and case-sensitive, so "Daily" or an empty string gives INVALID instead of
 * throwing.
 */
fun parseRepeatMode(mode: String): Recurrence {
    return when (mode) {
        "daily" -> DAILY
        "weekly" -> WEEKLY
        "monthly" -> MONTHLY
        "yearly" -> YEARLY
        else -> Recurrence.INVALID
    }
}

// returns reminder with a target tag removed from its tag set
fun Reminder.removeTag(tagId: String): Reminder {
    val currTags = tags

    return copy(
        tags = currTags.filterNot { it.id == tagId }.toSet()
    )
}

/**
 * Booleans are stored as 1 or 0. startTimestamp is built from startDate, secondsOfDay and the zone
 * in metadata. Tags are not written to the entity.
 */
fun Reminder.toEntity(): com.galnezo.reminderlist.features.reminders.Reminder {
    return com.galnezo.reminderlist.features.reminders.Reminder(
        id = id,
        title = title,
        description = description,
        mode = repeatMode.label,
        startTimestamp = toZonedDateTime(
            startDate,
            secondsOfDay,
            metadata.zone
        ).x(),
        endTimestamp = endTimestamp?.x(),
        secondsOfDay = secondsOfDay.U(),
        metadata = metadata.serialize(),
        enabled = if (enabled) 1 else 0,
        createdAt = createdAt.x(),
        updatedAt = updatedAt.x(),
        createNoteWhenDone = if (createNoteWhenDone) 1 else 0,
        showInTimeline = if (showInTimeline) 1 else 0,
        skipSync = if (skipSync) 1 else 0,
        isDeleted = if (deleted) 1 else 0,
        serverId = serverId,
        syncedAt = syncedAt,
    )
}

fun Reminder2.toEntity(): SingleReminder {
    return SingleReminder(
        id = id,
        timestamp = timestamp.x(),
        type = type.code,
        relativeTime = relativeTime,
        createdAt = createdAt,
    )
}

/**
 * Tags always come back empty. Any stored flag other than 1 reads as false, and an unknown mode
 * string reads as INVALID.
 */
fun com.galnezo.reminderlist.features.reminders.Reminder.toModel(): Reminder {
    val metadata = ReminderMetadata.parse(this.metadata)

    val startDate = zonedDateTimeFromInstant(startTimestamp, metadata.zone)
        .A()

    return Reminder(
        id = id,
        serverId = serverId,
        title = title,
        description = description,
        repeatMode = parseRepeatMode(mode),
        secondsOfDay = h_2.L(secondsOfDay),
        metadata = metadata,
        tags = emptySet(),

        enabled = enabled == 1,
        startDate = startDate,
        endTimestamp = endTimestamp?.toDateTime(),

        createdAt = createdAt.toDateTime(),
        updatedAt = updatedAt.toDateTime(),
        createNoteWhenDone = createNoteWhenDone == 1,
        showInTimeline = showInTimeline == 1,
        skipSync = skipSync == 1,
        deleted = isDeleted == 1,
        syncedAt = syncedAt,
    )
}

fun SingleReminder.toModel(): Reminder2 {
    return Reminder2(
        id = id,
        timestamp = timestamp.toDateTime(),
        relativeTime = relativeTime,
        type = toReminderType(type),
        createdAt = createdAt,
    )
}

/**
 * The id is the string id's hashCode, the same value Reminder.count() returns. Different ids can
 * share it. The interval is always DAY, repeating is false, and endTimestamp becomes the trigger.
 */
fun Reminder.toRepeatingReminder(): RepeatingReminder {
    return RepeatingReminder(
        id = id.hashCode(),
        reminderId = id,
        reminderType = "reminder_id",
        secondsOfDay = secondsOfDay.U(),
        timestamp = toZonedDateTime(
            startDate,
            secondsOfDay,
            metadata.zone
        ),
        repeatInterval = RepeatInterval.DAY,
        repeating = false,
        trigger = endTimestamp
    )
}

/**
 * Single reminders get the ONCE interval and no trigger.
 */
fun Reminder2.toRepeatingReminder(): RepeatingReminder {
    return RepeatingReminder(
        id = count(),
        reminderId = reminderId,
        reminderType = "single_reminder_id",
        secondsOfDay = timestamp.secondsOfDay(),
        timestamp = timestamp,
        repeatInterval = RepeatInterval.ONCE,
        repeating = false,
        trigger = null,
    )
}

/**
 * Only code 1 maps to TASK. Every other code, including 0, maps to INVALID.
 */
fun toReminderType(type: Int): TaskKind {
    return when (type) {
        1 -> TaskKind.TASK
        else -> TaskKind.INVALID
    }
}

// replaces a tag in a reminder's set of tags by its ID
fun Reminder.updateTag(tag: MiniTag): Reminder {
    // When no tag has a matching id, the same instance is returned without copying.
    if (!tags.any { it.id == tag.id }) return this

    // replace immutable tag from set
    val nextTags = replace(tags, tag)

    return copy(
        tags = nextTags
    )
}

fun List<Reminder>.updateTag(tag: MiniTag): List<Reminder> {
    return map { item ->
        item.updateTag(tag)
    }
}

fun Reminder2.updateTime(baseTime: t): Reminder2 {
    val relTime = RelativeReminder.parse(relativeTime)

    // If relativeTime does not parse, the reminder is returned unchanged.
    return relTime?.let {
        copy(
            timestamp = ReminderTimes.toReminderTime(it, baseTime)
        )
    } ?: this
}

fun Reminder2.updateTime(baseTime: t, secondsOfDay: Long): Reminder2 {
    val relTime = RelativeReminder.parse(relativeTime)

    // A parseable relative time takes priority, and secondsOfDay is then ignored.
    return if (relTime != null) {
        updateTime(baseTime)
    } else {
        copy(
            timestamp = timestamp.c0(secondsOfDay)
        )
    }
}

/**
 * Returns null when the data is valid. WEEKLY checks the weekdays argument, not the metadata's own
 * list. That list must have exactly 7 entries and at least one 1, so [0,0,1,0,0,0,0] passes but a
 * 6-entry list fails. MONTHLY needs a non-empty list with every day in 1..31, and YEARLY needs at
 * least one year day.
 */
fun ReminderMetadata.validateForSave(
    mode: Recurrence,
    weekdays: List<Int>
): ReminderMetadataValidationError? {
    return when (mode) {
        INVALID -> ReminderMetadataValidationError(
            "invalid_mode",
            fromResource(R.string.reminder_save_error_invalid_mode)
        )
        DAILY -> null

        WEEKLY ->
            if (weekdays.size != 7 || weekdays.none { it == 1 }) {
                ReminderMetadataValidationError(
                    "weekdays",
                    fromResource(R.string.reminder_save_error_no_weekdays)
                )
            } else null

        MONTHLY ->
            if (monthDays.isEmpty() || monthDays.any { it !in 1..31 }) {
                ReminderMetadataValidationError(
                    "month_day",
                    fromResource(R.string.reminder_save_error_invalid_day_of_month)
                )
            } else null

        YEARLY ->
            if (yearDays.isEmpty()) {
                ReminderMetadataValidationError(
                    "year_day",
                    fromResource(R.string.reminder_save_error_invalid_day_of_year)
                )
            } else null
    }
}
