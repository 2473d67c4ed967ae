/*
 * Holds the display values of one repeating-task row as an immutable value. Equality covers every
 * field, so two items with the same id but a different title, time, tag set or end time compare
 * unequal. getLabel exposes the id for the Labeled contract, and tags fulfil HasSetTag.
 */
package com.galnezo.reminderlist.features.task.repeating.list

import com.galnezo.reminderlist.data.model.priority.Priority
import com.galnezo.reminderlist.core.db.entity.ChecklistMetadata
import com.galnezo.reminderlist.core.db.entity.HasSetTag
import com.galnezo.reminderlist.core.db.entity.MiniTag
import com.galnezo.reminderlist.features.board.BoardListName
import com.galnezo.reminderlist.features.note.list.Labeled
import org.threeten.bp.LocalTime
import org.threeten.bp.ZonedDateTime

/**
 * This is a plain class, not a data class, so equals, hashCode and toString are written by hand
 * and must each be updated when a field is added.
 */
class RTaskListItem(
    val id: String,
    val title: String,
    val repetition: String,
    val time: LocalTime,
    val priority: Priority,
    val boardList: BoardListName?,
    val checklist: ChecklistMetadata?,
    override val tags: Set<MiniTag>,
    val hasReminder: Boolean,
    val endTimestamp: ZonedDateTime?,
) : Labeled, HasSetTag {
    /**
     * The label is the id rather than the title, so it does not change when the title is edited.
     */
    override fun getLabel(): String = id

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RTaskListItem) return false

        // All ten properties are compared; for the nullable boardList, checklist and endTimestamp,
        // two nulls count as equal.
        return id == other.id &&
                title == other.title &&
                repetition == other.repetition &&
                time == other.time &&
                priority == other.priority &&
                boardList == other.boardList &&
                checklist == other.checklist &&
                tags == other.tags &&
                hasReminder == other.hasReminder &&
                endTimestamp == other.endTimestamp
    }

    /**
     * Fields are folded in the same order as in equals with multiplier 31, so equal items always
     * get equal hashes; for example, after the title step the value is 31 * id.hashCode() +
     * title.hashCode().
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + repetition.hashCode()
        result = 31 * result + time.hashCode()
        result = 31 * result + priority.hashCode()
        // A null nullable field contributes 0, the same way hasReminder contributes 1 or 0 below.
        result = 31 * result + (boardList?.hashCode() ?: 0)
        result = 31 * result + (checklist?.hashCode() ?: 0)
        result = 31 * result + tags.hashCode()
        result = 31 * result + (if (hasReminder) 1 else 0)
        result = 31 * result + (endTimestamp?.hashCode() ?: 0)
        return result
    }

    /**
     * Every field is printed, and the title appears in full.
     */
    override fun toString(): String {
        return "RTaskListItem(" +
                "id=$id, " +
                "title=$title, " +
                "repetition=$repetition, " +
                "time=$time, " +
                "priority=$priority, " +
                "boardList=$boardList, " +
                "checklist=$checklist, " +
                "tags=$tags, " +
                "hasReminder=$hasReminder, " +
            "endTimestamp=$endTimestamp)"
    }
}
