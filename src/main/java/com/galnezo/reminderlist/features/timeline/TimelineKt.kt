/*
 * Helpers for the timeline state: finding and building date rows, formatting dates and turning a
 * day into epoch seconds, expanding a date range into its days, and mapping item types to int
 * codes. The state helpers decide whether a new state needs the timeline rebuilt. The rest return
 * updated copies of notes, checklists, tags and reminders and never change the receiver. Note
 * lists are merged by id, and a clash keeps the copy whose updated value is greater.
 */
package com.galnezo.reminderlist.features.timeline

import android.content.Context
import android.text.format.DateFormat
import com.galnezo.reminderlist.core.db.entity.MiniTag
import com.galnezo.reminderlist.features.note.Note2
import com.galnezo.reminderlist.features.note.removeNotesByIds
import com.galnezo.reminderlist.features.note.removeTagById
import com.galnezo.reminderlist.features.note.updateTag as removeTagFromAll
import com.galnezo.reminderlist.features.note.replaceById
import com.galnezo.reminderlist.features.reminders.ReminderModel
import com.galnezo.reminderlist.features.timeline.repository.ChecklistEntry
import com.galnezo.reminderlist.util.DateFormatter
import com.galnezo.reminderlist.util.toZonedDateTime
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId
import org.threeten.bp.temporal.TemporalAccessor

/**
 * Scans in order and returns the index of the first Date entry with an equal date, skipping every
 * other entry type; -1 when none matches.
 */
fun List<TimelineEntry3>.indexForDate(date: LocalDate): Int {
    forEachIndexed { index, item ->
        if (item is TimelineEntry3.Date && date == item.date) {
            return index
        }
    }
    return -1
}

/**
 * A pinned date gets a month-day label and a full weekday sub-label, and an unpinned one gets a
 * weekday-date label with an empty sub-label.
 */
fun createDateItem(date: LocalDate, isPinned: Boolean = false): TimelineEntry3.Date {
    val formatter = DateFormatter.getInstance()
    val label = if (isPinned) {
        formatter.formatMonthDay(date)
    } else {
        formatter.formatWeekdayDate(date)
    }
    val subLabel = if (isPinned) formatter.formatFullWeekday(date) else ""
    return TimelineEntry3.Date(date, label, subLabel)
}

fun formatDate(date: TemporalAccessor): String = DateFormatter.getInstance().formatTime(date)

fun LocalDate.formatDate(): String = DateFormatter.getInstance().formatFullDate(this)

/**
 * Epoch seconds of midnight at the start of this date in the zone, which defaults to the system
 * zone.
 */
fun LocalDate.epochAtStart(zoneId: ZoneId = ZoneId.systemDefault()): Long {
    return atStartOfDay().toZonedDateTime(zoneId).toEpochSecond()
}

/**
 * Jan 1..Jan 3 yields Jan 1, Jan 2, Jan 3. If start equals the end, the result is just that day.
 * If start is after the end, takeWhile rejects start and the list is empty.
 */
fun ClosedRange<LocalDate>.toList(): List<LocalDate> {
    return generateSequence(start) { current ->
        if (current < endInclusive) current.plusDays(1) else null
    }.takeWhile { it <= endInclusive }.toList()
}

fun Context.is24Hours() = DateFormat.is24HourFormat(this)

/**
 * NOTE encodes as 1, and typeFromCode maps 1 back to NOTE.
 */
fun TimelineItemType.toType(): Int = when (this) {
    TimelineItemType.NOTE -> 1
}

/**
 * Every code other than 1 gives null.
 */
fun Int.typeFromCode(): TimelineItemType? {
    val kind = when (this) {
        1 -> TimelineItemType.NOTE
        else -> null
    }
    return kind
}

/**
 * Returns true when initialized differs or the receiver is in day view. Otherwise it returns true
 * only if one of notes, reminders, dayView, events, repeatingTasks, config, startDate or endDate
 * differs by ==. Two equal states outside day view give false.
 */
fun TimelineState.shouldRebuildTimeline(state: TimelineState): Boolean {
    val notesChanged = notes != state.notes
    val remindersChanged = reminders != state.reminders
    val dayViewChanged = dayView != state.dayView
    val eventsChanged = events != state.events
    val tasksChanged = repeatingTasks != state.repeatingTasks
    val configChanged = config != state.config
    val startChanged = startDate != state.startDate
    val endChanged = endDate != state.endDate
    // A state that becomes loaded is built: a reset (resetTimeline) left it with no items.
    if (initialized != state.initialized) return true
    // The day view always rebuilds, since its items follow the selected date.
    return notesChanged || remindersChanged || dayView || dayViewChanged || eventsChanged ||
        tasksChanged || configChanged || startChanged || endChanged
}

/**
 * Because the when is used as a value, each TimelineItemType needs a branch here. Returns null
 * when no checklist has that id.
 */
fun TimelineState.findChecklist(id: String, parentType: TimelineItemType): ChecklistEntry? {
    return when (parentType) {
        TimelineItemType.NOTE -> notes.checklists[id]
    }
}

/**
 * Keeps the receiver's order and size. Notes in the argument with no matching id are ignored, and
 * among duplicate argument ids the last one wins.
 */
fun List<Note2>.replaceNotes(
    notes: List<Note2>,
): List<Note2> {
    val replacementById = notes.associateBy { replacement -> replacement.id }
    return map { note -> replacementById[note.id] ?: note }
}

/**
 * The result holds the union by id, in HashMap order rather than input order. If the existing copy
 * has updated 5 and the incoming copy 7, the incoming one is kept, and on a tie the existing copy
 * stays.
 */
fun List<Note2>.merge(notes: List<Note2>): List<Note2> {
    val merged = HashMap<String, Note2>()
    for (note in this) {
        merged[note.id] = note
    }
    for (note in notes) {
        val existing = merged[note.id] ?: note
        // Keep whichever copy compares greater by updatedAt.
        merged[note.id] = maxOf(existing, note, compareBy { it.updated })
    }
    return merged.values.toList()
}

/**
 * Checklists are left as they are; only notes flagged deleted are dropped.
 */
fun TimelineNotes.removeDeleted(): TimelineNotes {
    val filteredNotes = notes.filterNot { note -> note.deleted }
    return copy(notes = filteredNotes)
}

fun TimelineNotes.replaceNotes(notes: List<Note2>): TimelineNotes {
    return copy(notes = this.notes.replaceNotes(notes))
}

fun TimelineNotes.update(note: Note2): TimelineNotes {
    return copy(notes = notes.replaceById(note))
}

fun TimelineNotes.removeNotes(ids: Collection<String>): TimelineNotes {
    return copy(notes = notes.removeNotesByIds(ids))
}

/**
 * Drops every note with this id and, if the note carries checklist metadata, also the checklist
 * stored under that checklist's id.
 */
fun TimelineNotes.removeNote(note: Note2): TimelineNotes {
    val updatedNotes = notes.filterNot { current -> current.id == note.id }
    val checklistMetadata = note.checklist
    val checklistId = checklistMetadata?.id
    val updatedChecklists = if (checklistId == null) {
        checklists
    } else {
        checklists - checklistId
    }
    return copy(notes = updatedNotes, checklists = updatedChecklists)
}

fun TimelineNotes.removeTag(tagId: String): TimelineNotes {
    return copy(notes = notes.removeTagById(tagId))
}

fun TimelineNotes.updateTag(tag: MiniTag): TimelineNotes {
    return copy(notes = notes.removeTagFromAll(tag))
}

/**
 * An empty list returns the same instance; otherwise block maps each reminder.
 */
fun TimelineReminders.updateReminders(block: (ReminderModel) -> ReminderModel): TimelineReminders {
    if (reminders.isEmpty()) return this
    val updated = reminders.map(block)
    return copy(reminders = updated)
}

/**
 * On a shared checklist key, the value from other replaces this one, since map plus lets the right
 * side win.
 */
fun TimelineNotes.merge(other: TimelineNotes): TimelineNotes {
    val mergedNotes = notes.merge(other.notes)
    val mergedChecklists = checklists + other.checklists
    return copy(notes = mergedNotes, checklists = mergedChecklists)
}

fun TimelineEntry3.TaskEntry.toEntry(): TimelineEntry3.Entry {
    // Arguments are positional, so their order must match the Entry constructor.
    return TimelineEntry3.Entry(
        noteId,
        checklistId,
        title,
        description,
        metadata,
        metaTimestamp,
        metaPriority,
        metaProgress,
        tags,
        listId,
        listName,
        date,
        rtaskId,
        hasReminder,
        end,
        checklistAdded,
    )
}
