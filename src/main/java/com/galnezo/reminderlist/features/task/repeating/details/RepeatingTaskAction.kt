/*
 * Lists the UI actions the repeating-task details screen can receive: setup with optional ids,
 * edits to individual fields, save and cancel requests, retry, and the results of loading a
 * bookmark or a regular task.
 */
package com.galnezo.reminderlist.features.task.repeating.details

import com.galnezo.reminderlist.bookmark.mapping.BookmarkItem
import com.galnezo.reminderlist.core.UiActions.UiAction
import com.galnezo.reminderlist.features.board.BoardList
import com.galnezo.reminderlist.features.checklist.Checklist
import com.galnezo.reminderlist.features.checklist.UpdatedChecklist
import com.galnezo.reminderlist.features.note.Note
import com.galnezo.reminderlist.features.reminders.datefields.RelativeReminder
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalTime

sealed class RepeatingTaskAction : UiAction {
    /**
     * All three ids are nullable, and nothing here checks which one, if any, is set. startOfWeek
     * is always required.
     */
    data class Initialize(
            val startOfWeek: DayOfWeek,
            val taskId: String?,
            val bookmarkId: String?,
            val regularTaskId: String?
    ) : RepeatingTaskAction()

    data class UpdateTime(val time: LocalTime) : RepeatingTaskAction()
    /**
     * A null reminder is allowed, as is a null list in UpdateBoardList.
     */
    data class UpdateReminder(val reminder: RelativeReminder?) : RepeatingTaskAction()
    data class UpdateChecklist(val checklist: Checklist) : RepeatingTaskAction()
    data class UpdateBoardList(val list: BoardList?) : RepeatingTaskAction()
    data class ChecklistCreated(val checklist: Checklist) : RepeatingTaskAction()

    /**
     * SaveState carries only the title and description. SaveTask also carries the edited
     * checklist, which may be null, and a SaveTaskRequest.
     */
    data class SaveState(val title: String, val description: String) : RepeatingTaskAction()
    data class SaveTask(val title: String, val description: String, val checklist: UpdatedChecklist?, val request: SaveTaskRequest) : RepeatingTaskAction()

    object Cancel : RepeatingTaskAction()
    object Retry : RepeatingTaskAction()

    /**
     * Carries the bookmark that was found. RegularTaskLoaded does the same for a Note.
     */
    data class BookmarkLoaded(val bookmark: BookmarkItem) : RepeatingTaskAction()
    data class RegularTaskLoaded(val task: Note) : RepeatingTaskAction()
}
