/*
 * Defines every action the timeline screen can dispatch, as one sealed hierarchy so that a `when`
 * over `TimelineAction` can be checked for exhaustiveness. Actions that carry no input are
 * singleton objects. Actions with input are data classes, so two actions holding the same values
 * compare equal. Several actions carry whole timeline entries rather than ids, which hands the
 * receiver the entry's full data.
 */
package com.galnezo.reminderlist.features.timeline

import com.galnezo.reminderlist.core.UiActions.UiAction
import com.galnezo.reminderlist.features.calendar.DateSelection
import com.galnezo.reminderlist.features.note.Note2
import org.threeten.bp.LocalDate

sealed class TimelineAction : UiAction {
    /**
     * Every field has a default, so `Initialize()` means an empty query, no tag filter, non-day
     * view and notes shown; `TimelineController.buildInitialState` reads only `showNotes`, and
     * passing false restricts queries to task notes.
     */
    data class Initialize(
        val query: String = "",
        val tagId: String? = null,
        val dayView: Boolean = false,
        val showNotes: Boolean = true,
    ) : TimelineAction()

    data class UpdateScrollPosition(val position: Int) : TimelineAction()
    data class SelectDate(val selection: DateSelection) : TimelineAction()
    object ResetAction : TimelineAction()
    object RefreshAction : TimelineAction()
    /**
     * `scroll` defaults to null, so a date can be reloaded without giving any scroll parameters.
     */
    data class ReloadDate(val date: LocalDate, val scroll: ScrollParams? = null) :
        TimelineAction()

    data class RemoveNote(val note: Note2) : TimelineAction()
    data class RemoveNotes(val ids: List<String>) : TimelineAction()

    data class ToggleTaskStatus(val noteId: String, val isUndo: Boolean) : TimelineAction()
    /**
     * Only the entry is required; `extraTitle` defaults to null and `isUndo` to false.
     */
    data class ToggleChecklistStatus(
        val entry: TimelineEntry3.ChecklistItemEntry,
        val extraTitle: String? = null,
        val isUndo: Boolean = false,
    ) : TimelineAction()

    data class MarkCalendarEventAsDone(val entry: TimelineEntry3.EventInstanceEntry) :
        TimelineAction()

    data class CreateTaskFromEvent(val entry: TimelineEntry3.EventInstanceEntry) :
        TimelineAction()

    data class DeleteChecklistItem(val entry: TimelineEntry3.ChecklistItemEntry) :
        TimelineAction()

    data class UpdateChecklistItemTitle(
        val entry: TimelineEntry3.ChecklistItemEntry,
        val title: String,
    ) : TimelineAction()

    data class UpdateSearchQuery(val query: String? = null) : TimelineAction()
    object LoadMoreAction : TimelineAction()
    object DismissAction : TimelineAction()
    data class ToggleTimelineView(val dayView: Boolean) : TimelineAction()
    data class ToggleShowCompletedTasks(val showCompletedTasks: Boolean) : TimelineAction()
    object ClearFilters : TimelineAction()
    object ReloadReminders : TimelineAction()
    object ReloadCalendarEvents : TimelineAction()
}
