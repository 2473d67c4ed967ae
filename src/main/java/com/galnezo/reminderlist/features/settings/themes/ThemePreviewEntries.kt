package com.galnezo.reminderlist.features.settings.themes

import androidx.recyclerview.widget.DiffUtil
import com.galnezo.reminderlist.core.db.entity.MiniTag
import com.galnezo.reminderlist.features.timeline.TimelineCardCounts
import com.galnezo.reminderlist.features.timeline.TimelineEntry3
import com.galnezo.reminderlist.features.timeline.widget.TimelineAdapter
import org.threeten.bp.LocalDate
import org.threeten.bp.ZonedDateTime
import com.galnezo.reminderlist.features.timeline.createDateItem as createTimelineDateItem

/**
 * The sample entries of the theme preview, as ThemePreviewActivity describes them. Each becomes
 * the timeline's own entry ([toTimelineEntry]), so the preview is drawn by the timeline adapter.
 */
internal sealed class TimelineEntry {

    abstract fun toTimelineEntry(): TimelineEntry3

    /** A date header. */
    class DateEntry(val item: TimelineEntry3.Date) : TimelineEntry() {
        override fun toTimelineEntry(): TimelineEntry3 = item
    }

    /** The today card with its counts. */
    class TodayEntry(val empty: Boolean, val progress: TimelineCardCounts?) : TimelineEntry() {
        override fun toTimelineEntry(): TimelineEntry3 = TimelineEntry3.Today(empty, progress)
    }

    /**
     * A note: [showOnLabel] is its time label, [completedStatus] its priority label and
     * [checklistCount] its checklist progress (text and checked flag), [workspaceId] its list and
     * [isImportant] marks a reminder.
     */
    class NoteEntry(
        val id: String,
        val title: String,
        val description: String,
        val showOnLabel: String,
        val priorityColor: String,
        val completedStatus: Pair<String, Boolean>,
        val checklistCount: Pair<String, Boolean>,
        val tags: Set<MiniTag>,
        val workspaceId: String?,
        val priorityId: String?,
        val updatedAt: ZonedDateTime,
        val blockedReason: String?,
        val isImportant: Boolean,
        val isCompleted: Boolean = false
    ) : TimelineEntry() {
        override fun toTimelineEntry(): TimelineEntry3 = TimelineEntry3.Entry(
            noteId = id,
            title = title,
            description = description,
            metadata = priorityColor,
            metaTimestamp = showOnLabel,
            metaPriority = completedStatus,
            metaProgress = checklistCount,
            tags = tags,
            listId = workspaceId,
            listName = null,
            date = updatedAt,
            rtaskId = null,
            hasReminder = isImportant
        )
    }

    /**
     * A task, with the same labels as a note; it is dated [dueAt], else [updatedAt], and
     * [isCompleted] shows it done.
     */
    class TaskEntry(
        val id: String,
        val title: String,
        val description: String,
        val showOnLabel: String,
        val priorityColor: String,
        val completedStatus: Pair<String, Boolean>,
        val checklistCount: Pair<String, Boolean>,
        val tags: Set<MiniTag>,
        val updatedAt: ZonedDateTime,
        val workspaceId: String?,
        val dueAt: ZonedDateTime?,
        val priorityId: String?,
        val isCompleted: Boolean,
        val isArchived: Boolean,
        val isImportant: Boolean
    ) : TimelineEntry() {
        override fun toTimelineEntry(): TimelineEntry3 = TimelineEntry3.TaskEntry(
            noteId = id,
            title = title,
            description = description,
            metadata = priorityColor,
            metaTimestamp = showOnLabel,
            metaPriority = completedStatus,
            metaProgress = checklistCount,
            tags = tags,
            date = dueAt ?: updatedAt,
            listId = workspaceId,
            listName = null,
            rtaskId = null,
            hasReminder = isImportant,
            completed = isCompleted
        )
    }
}

/**
 * The timeline's date header for [date], as a preview entry.
 */
internal fun createDateItem(date: LocalDate): TimelineEntry = TimelineEntry.DateEntry(createTimelineDateItem(date))

/**
 * Shows the preview entries as the timeline's entries.
 */
internal fun TimelineAdapter.submitItems(entries: List<TimelineEntry>, diffResult: DiffUtil.DiffResult?) =
    submitItems(entries.map { it.toTimelineEntry() }, diffResult)
