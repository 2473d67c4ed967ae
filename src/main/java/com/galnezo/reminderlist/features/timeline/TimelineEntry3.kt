/*
 * Models every row a timeline list can show as one sealed hierarchy, where each subtype passes its
 * base a Long key made from its own identity. Note and task rows implement ChecklistHost and
 * TaggedItem. Reminder, repeating-task and calendar-event rows carry the date they fall on. Item
 * rows answer getTypeStatus for each TimelineSection with a label and flag, or null when that
 * section does not apply. Date, header, empty-state and checklist-line rows exist to order and
 * decorate the list.
 */
package com.galnezo.reminderlist.features.timeline

import android.content.Context
import com.galnezo.reminderlist.core.db.entity.MiniTag
import com.galnezo.reminderlist.features.board.BoardListName
import com.galnezo.reminderlist.features.board.resolveTextColor
import com.galnezo.reminderlist.features.timeline.TimelineSection.*
import com.galnezo.reminderlist.widgets.drag.TaggedItem
import app.theme.SnackbarMessage
import org.threeten.bp.LocalDate
import org.threeten.bp.ZonedDateTime

/**
 * The private constructor restricts subclasses to this sealed family, and each subclass chooses
 * its own key source.
 */
sealed class TimelineEntry3 private constructor(
    private val _id: Long
) {

    /**
     * Keys made from a String hashCode are widened from Int to Long, so they stay within Int
     * range.
     */
    val key: Long
        get() = _id

    data class Entry(
        val noteId: String,
        override val checklistId: String? = null,
        override val title: CharSequence,
        override val description: CharSequence,
        override val metadata: String,
        val metaTimestamp: String?,
        val metaPriority: Pair<String?, Boolean>,
        val metaProgress: Pair<String?, Boolean>,
        override val tags: Set<MiniTag>,
        val listId: String?,
        val listName: BoardListName?,
        val date: ZonedDateTime?,
        val rtaskId: String?,
        val hasReminder: Boolean,
        override val end: Boolean = false,
        override var checklistAdded: Boolean = false
    ) : TimelineEntry3(noteId.hashCode().toLong()), ChecklistHost, TimelineProvider, TaggedItem {

        /**
         * Holds the note id so that getTag, the drag tag, equals noteId.
         */
        override val isEntry: String = noteId

        override fun getTag(): String = isEntry

        /**
         * All six sections return a Pair here, never null; for repeating task and reminder the
         * label is "" when present and null when absent, e.g. rtaskId "r1" gives ("", false), null
         * gives (null, false).
         */
        override fun getTypeStatus(type: TimelineSection): Pair<String?, Boolean>? = when (type) {
            TIME -> metaTimestamp to false
            PRIORITY -> metaPriority
            PROGRESS -> metaProgress
            BOARD -> listName?.title to false
            REPEATING_TASK -> rtaskId?.let { "" } to false
            REMINDER -> hasReminder.takeIf { it }?.let { "" } to false
        }

        /**
         * Only BOARD yields a value, taken from resolveTextColor for the row's listName; other
         * sections give null.
         */
        override fun getTypeIconRes(context: Context, type: TimelineSection): Int? = when (type) {
            BOARD -> resolveTextColor(listName, context)
            else -> null
        }

    }

    data class TaskEntry(
        val noteId: String,
        override val checklistId: String? = null,
        override val title: CharSequence,
        override val description: String,
        override val metadata: String,
        val metaTimestamp: String?,
        val metaPriority: Pair<String?, Boolean>,
        val metaProgress: Pair<String?, Boolean>,
        override val tags: Set<MiniTag>,
        val date: ZonedDateTime?,
        val listId: String?,
        val listName: BoardListName?,
        val rtaskId: String?,
        val hasReminder: Boolean,
        override val end: Boolean = false,
        val completed: Boolean = false,
        override var checklistAdded: Boolean = false
    ) : TimelineEntry3(noteId.hashCode().toLong()), ChecklistHost, TimelineActivatable, TimelineProvider, TaggedItem {

        override val isEntry: String = noteId

        override fun getTag(): String = isEntry

        /**
         * isActive reports the completed flag unchanged.
         */
        override fun isActive(): Boolean = completed

        /**
         * Same mapping as Entry: the flag is false except where the priority and progress pairs
         * carry their own.
         */
        override fun getTypeStatus(type: TimelineSection): Pair<String?, Boolean>? = when (type) {
            TIME -> metaTimestamp to false
            PRIORITY -> metaPriority
            PROGRESS -> metaProgress
            BOARD -> listName?.title to false
            REPEATING_TASK -> rtaskId?.let { "" } to false
            REMINDER -> hasReminder.takeIf { it }?.let { "" } to false
        }

        override fun getTypeIconRes(context: Context, type: TimelineSection): Int? = when (type) {
            BOARD -> resolveTextColor(listName, context)
            else -> null
        }

    }

    /**
     * The key mixes reminderId with the occurrence date, so one reminder repeated on several days
     * gets a separate key per day.
     */
    data class ReminderEntry(
        val reminderId: String,
        override val title:  CharSequence,
        override val description:  String,
        override val metadata: String,
        val metaTimestamp: String?,
        override val tags: Set<MiniTag>,
        val date: LocalDate,
        override val end: Boolean,
    ) : TimelineEntry3( "Reminder:$reminderId-$date".hashCode().toLong()), TimelineProvider {

        /**
         * Only TIME has a status; every other section yields null.
         */
        override fun getTypeStatus(type: TimelineSection): Pair<String?, Boolean>? = when (type) {
            TIME -> metaTimestamp to false
            else -> null
        }

        /**
         * Calls the TimelineProvider default explicitly, so behaviour follows that interface's
         * implementation.
         */
        override fun getTypeIconRes(context: Context, type: TimelineSection): Int? {
            return super<TimelineProvider>.getTypeIconRes(context, type)
        }
    }


    /**
     * The "rTask:" prefix keeps these keys in a different string space from reminder keys built
     * from the same id and date.
     */
    data class RepeatingTaskEntry(
        val taskId: String,
        override val title: String,
        override val description: String,
        override val metadata: String,
        override val tags: Set<MiniTag>,
        val metaTimestamp: String?,
        val metaPriority: Pair<String?, Boolean>,
        val metaProgress: String?,
        val date: LocalDate,
        val hasReminder: Boolean,
        override val end: Boolean,
    ) : TimelineEntry3("rTask:$taskId-$date".hashCode().toLong()), TimelineProvider {

        override fun getTypeStatus(type: TimelineSection): Pair<String?, Boolean>? = when (type) {
            TIME -> metaTimestamp to false
            PRIORITY -> metaPriority
            // Progress is a plain String here, so it is paired with false to match the shared
            // shape.
            PROGRESS -> metaProgress to false
            // An occurrence shows no board or repeat marker, so these sections return null rather
            // than a Pair.
            BOARD, REPEATING_TASK -> null
            REMINDER -> hasReminder.takeIf { it }?.let { "" } to false
        }

        override fun getTypeIconRes(context: Context, type: TimelineSection): Int? {
            return super<TimelineProvider>.getTypeIconRes(context, type)
        }
    }

    /**
     * Uses itemId directly as the key, without hashing.
     */
    data class EventInstanceEntry(
        val itemId: Long,
        val eventId: Long,
        val calendarId: Long,
        val calendarName: String,
        val startAt: ZonedDateTime,
        val endAt: ZonedDateTime,
        val actualStartAt: Long,
        val color: Int?,
        val private: Boolean,
        val supportsActions: Boolean,
        override val title: String,
        override val description: CharSequence,
        override val metadata: String,
        val metaTimestamp: String?,
        override val end: Boolean
    ) : TimelineEntry3(itemId), TimelineProvider {

        override fun getTypeStatus(type: TimelineSection): Pair<String?, Boolean>? {
            return when (type) {
                TIME -> metaTimestamp to false
                else -> null
            }
        }

        override fun getTypeIconRes(context: Context, type: TimelineSection): Int? {
            return super<TimelineProvider>.getTypeIconRes(context, type)
        }
    }

    /**
     * Keyed by the day's start as an epoch value from startOfDayEpoch.
     */
    data class Date(
        val date: LocalDate,
        val printDate: String,
        val printDay: String
    ) : TimelineEntry3(date.startOfDayEpoch())

    /**
     * The key is today's epoch day plus 2, read from the clock at construction, so a row built
     * after midnight gets a new key.
     */
    data class Today(
        val empty: Boolean,
        val cardCounts: TimelineCardCounts?,
    ) : TimelineEntry3(LocalDate.now().toEpochDay() + 2)

    /**
     * Offset 3 keeps this row's key distinct from Today's, which is built from the same epoch day.
     */
    data class AddTaskToday(
        val date: LocalDate,
        val end: Boolean,
    ) : TimelineEntry3(LocalDate.now().toEpochDay() + 3)

    data class EmptyState(
        val date: LocalDate,
        val onboarding: Boolean,
    ) : TimelineEntry3("empty-$date".hashCode().toLong())

    /**
     * The caller supplies the key; this public _id does not clash with the base's private field.
     */
    data class BasicHeader(
        val _id: Long,
        val header: SnackbarMessage,
        val navDeeplink: String?,
    ) : TimelineEntry3(_id)

    /**
     * Keyed by the hash of itemId alone, so the parent's identity does not affect the key.
     */
    data class ChecklistItemEntry(
        val itemId: String,
        val listId: String,
        val parentId: String,
        val parentType: TimelineItemType,
        val title: String,
        val completed: Boolean,
        val showLine: Boolean,
        val last: Boolean,
    ) : TimelineEntry3(itemId.hashCode().toLong()), TimelineActivatable {
        /**
         * As in TaskEntry, isActive returns completed.
         */
        override fun isActive(): Boolean = completed
    }
}
