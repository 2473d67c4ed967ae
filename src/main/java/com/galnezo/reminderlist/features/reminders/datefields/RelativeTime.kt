package com.galnezo.reminderlist.features.reminders.datefields

import com.galnezo.reminderlist.features.reminders.Reminder2
import org.threeten.bp.ZonedDateTime

/** The reminder time: the time computed from [baseTime] when [pattern] names a relative reminder,
 *  else [absTimestamp]. */
fun SingleRelativeReminder.getTime(baseTime: ZonedDateTime): ZonedDateTime {
    // A null or unrecognised pattern gives no relative reminder, so the stored timestamp is used.
    val ref = RelativeReminder.parse(pattern)
    // The stored timestamp is also used when toReminderTime yields null for the given base.
    return (ref?.let { it.getReminderTime(baseTime) }) ?: absTimestamp
}

/** Whether [option] corresponds to [reminder]: both null, or equal patterns when [option] has one,
 *  else equal timestamps. */
fun matchesReminder(option: SingleRelativeReminder?, reminder: Reminder2?): Boolean =
    if (option == null) reminder == null
    else if (reminder == null) false
    else if (option.pattern != null) option.pattern == reminder.relativeTime
    else option.absTimestamp == reminder.timestamp

/** Same identity rule as [matchesReminder], for two options. */
fun sameRelative(a: SingleRelativeReminder?, b: SingleRelativeReminder?): Boolean =
    if (a == null) b == null
    else if (b == null) false
    else if (a.pattern != null) a.pattern == b.pattern
    else a.absTimestamp == b.absTimestamp

/** Whether [timing] fits this kind: CUSTOM takes none, ABS_DAY takes none or ON_THE_DAY,
 *  any other kind takes any timing. */
fun TimingKind.isValid(timing: ReminderTiming?): Boolean = when (this) {
    // CUSTOM rejects every timing, including ON_THE_DAY.
    TimingKind.CUSTOM -> timing == null
    TimingKind.ABS_DAY -> timing == null || timing == ReminderTiming.ON_THE_DAY
    else -> true
}

/** Converts [this] reminder into a [SingleRelativeReminder] with the same pattern and timestamp. */
fun Reminder2.toRelative(): SingleRelativeReminder =
    SingleRelativeReminder(relativeTime, timestamp)
