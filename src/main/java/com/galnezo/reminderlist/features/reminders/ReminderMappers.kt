/*
 * Converts reminders between domain models and database entities, and turns them into
 * RepeatingReminder schedules. Going to the entity, booleans become 1 or 0 and times become epoch
 * seconds. toModel reverses this, parsing the metadata JSON first for the timezone. Tag helpers
 * return copies with a tag replaced or removed, and validateForSave and autoFixMode check or
 * simplify a recurrence against the metadata. ReminderMappers exposes the same functions as object
 * methods.
 */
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
import com.galnezo.reminderlist.features.reminders.datefields.getReminderTime
import com.galnezo.reminderlist.util.secondsOfDay
import com.galnezo.reminderlist.util.toZonedDateTime
import com.galnezo.reminderlist.util.zonedDateTimeFromInstant
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.ZonedDateTime

/**
 * Turns a recurrence that covers every day into DAILY. WEEKLY becomes DAILY when seven weekly
 * entries equal 1, and MONTHLY when daysOfMonth has 31 entries. For example [1,1,1,1,1,1,1] gives
 * DAILY, while [1,1,1,1,1,1,0] keeps WEEKLY.
 */
fun ReminderMetadata.autoFixMode(mode: Recurrence): Recurrence {
    var validMode = mode
    if (validMode == WEEKLY && weekly.filter { it == 1 }.size == 7) {
        validMode = DAILY
    }
    if (validMode == MONTHLY && daysOfMonth.size == 31) {
        validMode = DAILY
    }
    return validMode
}

/**
 * A fresh reminder has an empty id and starts out disabled. Its createdAt and updatedAt are both
 * set from ZonedDateTime.now() at call time.
 */
fun newReminder(secondsOfDay: Int, repeatMode: Recurrence = DAILY, startTime: LocalDate = LocalDate.now()): Reminder {
    // secondsOfDay must lie in 0..86399 or LocalTime.ofSecondOfDay throws. For example, 30600
    // gives 08:30.
    return Reminder(
        id = "",
        title = "",
        description = "",
        repeatMode = repeatMode,
        secondsOfDay = LocalTime.ofSecondOfDay(secondsOfDay.toLong()),
        metadata = ReminderMetadata.defaultFor(),
        tags = emptySet(),

        enabled = false,
        startDate = startTime,
        endTimestamp = null,

        createdAt = ZonedDateTime.now(),
        updatedAt = ZonedDateTime.now(),
        createNoteWhenDone = true,
        deleted = false,
        showInTimeline = true,
        skipSync = false,
    )
}

/**
 * Matching is exact and case-sensitive, so "Daily" yields INVALID rather than an exception.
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

    // Drops every tag with that id; an unknown id yields a copy with the same tags.
    return copy(
        tags = currTags.filterNot { it.id == tagId }.toSet()
    )
}

/**
 * Start date and time of day are merged in the metadata timezone into a single epoch-second
 * startTimestamp, which toModel splits again with the same timezone. Tags are not written to the
 * entity.
 */
fun Reminder.toEntity(): com.galnezo.reminderlist.core.db.entity.Reminder {
    return com.galnezo.reminderlist.core.db.entity.Reminder(
        id = id,
        title = title,
        description = description,
        mode = repeatMode.label,
        startTimestamp = startDate.toZonedDateTime(
            secondsOfDay,
            metadata.timezone
        ).toEpochSecond(),
        endTimestamp = endTimestamp?.toEpochSecond(),
        secondsOfDay = secondsOfDay.toSecondOfDay(),
        metadata = metadata.toJson(),
        enabled = if (enabled) 1 else 0,
        createdAt = createdAt.toEpochSecond(),
        updatedAt = updatedAt.toEpochSecond(),
        createNoteWhenDone = if (createNoteWhenDone) 1 else 0,
        showInTimeline = if (showInTimeline) 1 else 0,
        skipSync = if (skipSync) 1 else 0,
        isDeleted = if (deleted) 1 else 0,
        serverId = serverId,
        syncedAt = syncedAt,
    )
}

/**
 * The timestamp is stored as epoch seconds and the type as its numeric code; relativeTime and
 * createdAt are copied as they are.
 */
fun Reminder2.toEntity(): SingleReminder {
    return SingleReminder(
        id = id,
        timestamp = timestamp.toEpochSecond(),
        type = type.code,
        relativeTime = relativeTime,
        createdAt = createdAt,
    )
}

/**
 * The metadata must be parsed first, because its timezone turns startTimestamp back into a local
 * date; the time of day comes from the secondsOfDay column. Tags come back empty, and any flag
 * value other than 1 reads as false.
 */
fun com.galnezo.reminderlist.core.db.entity.Reminder.toModel(): Reminder {
    val metadata = ReminderMetadata.fromJson(this.metadata)

    val startDate = startTimestamp.zonedDateTimeFromInstant(metadata.timezone)
        .toLocalDate()

    return Reminder(
        id = id,
        serverId = serverId,
        title = title,
        description = description,
        repeatMode = parseRepeatMode(mode),
        secondsOfDay = LocalTime.ofSecondOfDay(secondsOfDay.toLong()),
        metadata = metadata,
        tags = emptySet(),

        enabled = enabled == 1,
        startDate = startDate,
        endTimestamp = endTimestamp?.zonedDateTimeFromInstant(),

        createdAt = createdAt.zonedDateTimeFromInstant(),
        updatedAt = updatedAt.zonedDateTimeFromInstant(),
        createNoteWhenDone = createNoteWhenDone == 1,
        showInTimeline = showInTimeline == 1,
        skipSync = skipSync == 1,
        deleted = isDeleted == 1,
        syncedAt = syncedAt,
    )
}

/**
 * Types go through toReminderType, so any code other than 1 becomes TaskKind.INVALID.
 */
fun SingleReminder.toModel(): Reminder2 {
    return Reminder2(
        id = id,
        timestamp = timestamp.zonedDateTimeFromInstant(),
        relativeTime = relativeTime,
        type = toReminderType(type),
        createdAt = createdAt,
    )
}

/**
 * Schedules a daily alarm that first fires at the start date and time in the metadata timezone.
 * broadcastId is the id's hashCode, and the "reminder_id" key tells it apart from Reminder2's
 * "single_reminder_id".
 */
fun Reminder.toRepeatingReminder(): RepeatingReminder {
    return RepeatingReminder(
        broadcastId = id.hashCode(),
        reminderId = id,
        reminderKey = "reminder_id",
        secondsOfDay = secondsOfDay.toSecondOfDay(),
        time = startDate.toZonedDateTime(
            secondsOfDay,
            metadata.timezone
        ),
        interval = RepeatInterval.DAY,
        isSnooze = false,
        endTimestamp = endTimestamp
    )
}

/**
 * A one-shot alarm at the reminder's own timestamp, with broadcastId taken from Reminder2's
 * count().
 */
fun Reminder2.toRepeatingReminder(): RepeatingReminder {
    return RepeatingReminder(
        broadcastId = count(),
        reminderId = id,
        reminderKey = "single_reminder_id",
        secondsOfDay = timestamp.secondsOfDay(),
        time = timestamp,
        interval = RepeatInterval.ONCE,
        isSnooze = false,
        endTimestamp = null,
    )
}

/**
 * Only code 1 is recognised: 1 gives TASK, while 0 or 2 give INVALID.
 */
fun toReminderType(type: Int): TaskKind {
    return when (type) {
        1 -> TaskKind.TASK
        else -> TaskKind.INVALID
    }
}

// replaces a tag in a reminder's set of tags by its ID
fun Reminder.updateTag(tag: MiniTag): Reminder {
    // Returns the same instance, not a copy, when no tag has this id.
    if (!tags.any { it.id == tag.id }) return this

    // replace immutable tag from set
    val nextTags = tags.replace(tag)

    return copy(
        tags = nextTags
    )
}

/**
 * List order is kept, and reminders without the tag come back as the same instances.
 */
fun List<Reminder>.updateTag(tag: MiniTag): List<Reminder> {
    return map { item ->
        item.updateTag(tag)
    }
}

/**
 * Recomputes the timestamp from the relative-time string against baseTime. When parse returns
 * null, the reminder is returned unchanged.
 */
fun Reminder2.updateTime(baseTime: ZonedDateTime): Reminder2 {
    val relTime = RelativeReminder.parse(relativeTime)

    return relTime?.let {
        copy(
            timestamp = it.getReminderTime(baseTime)
        )
    } ?: this
}

/**
 * When relativeTime parses, this ignores secondsOfDay and defers to the one-argument updateTime.
 * Otherwise it moves the current timestamp forward; for example, 3600 makes it one hour later.
 */
fun Reminder2.updateTime(baseTime: ZonedDateTime, secondsOfDay: Long): Reminder2 {
    val relTime = RelativeReminder.parse(relativeTime)

    return if (relTime != null) {
        updateTime(baseTime)
    } else {
        copy(
            timestamp = timestamp.plusSeconds(secondsOfDay)
        )
    }
}

/**
 * Returns null when the metadata suits the mode, otherwise an error with a field key and a
 * localized message. WEEKLY checks the weekdays argument, not metadata.weekly: it needs exactly
 * seven entries, at least one of them 1. YEARLY only requires a non-empty daysOfYear.
 */
fun ReminderMetadata.validateForSave(
    mode: Recurrence,
    weekdays: List<Int>
): ReminderMetadataValidationError? {
    // As an expression over the enum, this when must cover every Recurrence value, so a new value
    // needs a branch here.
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
            if (daysOfMonth.isEmpty() || daysOfMonth.any { it !in 1..31 }) {
                ReminderMetadataValidationError(
                    "month_day",
                    fromResource(R.string.reminder_save_error_invalid_day_of_month)
                )
            } else null

        YEARLY ->
            if (daysOfYear.isEmpty()) {
                ReminderMetadataValidationError(
                    "year_day",
                    fromResource(R.string.reminder_save_error_invalid_day_of_year)
                )
            } else null
    }
}

/**
 * The mappers above, for callers that reach them through an object (and method references).
 */
object ReminderMappers {
    fun toModel(entity: com.galnezo.reminderlist.core.db.entity.Reminder): Reminder = entity.toModel()

    fun toEntity(reminder: Reminder): com.galnezo.reminderlist.core.db.entity.Reminder = reminder.toEntity()

    fun toSingleModel(entity: SingleReminder): Reminder2 = entity.toModel()

    fun toSingleEntity(reminder: Reminder2): SingleReminder = reminder.toEntity()

    fun toRepeatingReminder(reminder: Reminder): RepeatingReminder = reminder.toRepeatingReminder()

    fun toSingleRepeatingReminder(reminder: Reminder2): RepeatingReminder = reminder.toRepeatingReminder()

    fun updateTag(reminder: Reminder, tag: MiniTag): Reminder = reminder.updateTag(tag)

    fun removeTag(reminder: Reminder, tagId: String): Reminder = reminder.removeTag(tagId)

    /**
     * fallbackMode is the mode being checked; it is returned as is unless it covers every day.
     */
    fun autoFixRepeatMode(metadata: ReminderMetadata, fallbackMode: Recurrence): Recurrence =
        metadata.autoFixMode(fallbackMode)

    fun validateForSave(
        metadata: ReminderMetadata,
        repeatMode: Recurrence,
        weekDays: List<Int>
    ): ReminderMetadataValidationError? = metadata.validateForSave(repeatMode, weekDays)

    /**
     * Uses newReminder's defaults, a DAILY recurrence starting today.
     */
    fun emptyReminder(secondsOfDay: Int): Reminder = newReminder(secondsOfDay)
}
