/*
 * Turns clicks and actions on timeline rows into effects. An effect is a UiAction passed to
 * dispatch, a screen passed to goTo, or a sheet or dialog shown with the fragment's context.
 * onEntryClick gives the quick toggle for tasks and checklist items, and onEntryAction opens the
 * fuller choices for each kind. Both ignore any kind they do not list. Checklist status changes
 * from either path go through dispatchChecklistItem.
 */
package com.galnezo.reminderlist.features.timeline.adapter

import com.galnezo.reminderlist.core.BaseFragment
import com.galnezo.reminderlist.core.UiActions.UiAction
import com.galnezo.reminderlist.features.calendar.CalendarEventSource
import com.galnezo.reminderlist.features.calendar.DateSelection
import com.galnezo.reminderlist.features.checklist.ChecklistAction
import com.galnezo.reminderlist.features.checklist.ChecklistSheets
import com.galnezo.reminderlist.features.note.NoteExtras
import com.galnezo.reminderlist.features.note.NoteRoute
import com.galnezo.reminderlist.features.note.NoteType
import com.galnezo.reminderlist.features.timeline.TimelineAction
import com.galnezo.reminderlist.features.timeline.TimelineEntry3
import com.galnezo.reminderlist.features.timeline.widget.CalendarEventsActionBottomSheet
import com.galnezo.reminderlist.features.timeline.widget.ReminderActionBottomSheet
import com.galnezo.reminderlist.features.timeline.widget.RepeatingTaskActionSheet
import com.galnezo.reminderlist.util.exhaustive
import com.galnezo.reminderlist.widgets.dialogs.ConfirmationType
import com.galnezo.reminderlist.widgets.dialogs.showConfirmationDialog
import app.router.Screen
import org.threeten.bp.ZonedDateTime

class TimelineActionHandler(
    private val fragment: BaseFragment,
    private val dispatch: (UiAction) -> Unit,
    private val goTo: (Screen<*>) -> Unit
) : TimelineActionListener {
    /**
     * This is read once at construction, so the handler must be created while the fragment is
     * attached; requireContext throws otherwise.
     */
    private val context = fragment.requireContext()

    override fun onEntryClick(entry: TimelineEntry3) {
        // Tasks are toggled with a fixed false argument, and checklist items are toggled with no
        // new text. Any other kind does nothing on a plain click.
        when (entry) {
            is TimelineEntry3.TaskEntry ->
                dispatch(TimelineAction.ToggleTaskStatus(entry.noteId, false))

            is TimelineEntry3.ChecklistItemEntry ->
                dispatchChecklistItem(entry)

            else -> {}
        }
    }

    override fun onEntryAction(entry: TimelineEntry3) {
        when (entry) {
            is TimelineEntry3.Entry -> {
                // An entry with no date skips the date selection but still opens its note.
                entry.date?.let { date ->
                    dispatch(
                        TimelineAction.SelectDate(
                            DateSelection(date.toLocalDate(), CalendarEventSource.TIMELINE_ITEM)
                        )
                    )
                }
                // The date selection is dispatched before navigating, so both happen for a dated
                // entry, in that order.
                goTo(NoteRoute(entry.noteId))
            }

            is TimelineEntry3.Date -> {
                val date = entry.date
                // Tapping a date header only selects that date. It is tagged with TIMELINE_DATE, a
                // different source from the TIMELINE_ITEM used when the selection comes through an
                // entry.
                dispatch(
                    TimelineAction.SelectDate(DateSelection(date, CalendarEventSource.TIMELINE_DATE))
                )
            }

            is TimelineEntry3.AddTaskToday ->
                goTo(NoteRoute(timestamp = ZonedDateTime.now(), extra = NoteExtras(type = NoteType.TASK)))

            is TimelineEntry3.ReminderEntry ->
                ReminderActionBottomSheet.show(context, goTo, entry)

            is TimelineEntry3.ChecklistItemEntry ->
                ChecklistSheets(context).showUpdateItem(
                    entry.title,
                    entry.completed
                ) { title, action, dialog ->
                    action?.let { action ->
                        when (action) {
                            // The delete is not dispatched at once. It is dispatched from the
                            // confirmation dialog's callback.
                            ChecklistAction.DELETE ->
                                context.showConfirmationDialog(ConfirmationType.ConfirmDeletion) {
                                    dispatch(TimelineAction.DeleteChecklistItem(entry))
                                }

                            // Both status actions use the toggle path and pass the edited title
                            // along. When action is null, only the title update is dispatched.
                            ChecklistAction.MARK_AS_DONE,
                            ChecklistAction.MARK_AS_INCOMPLETE ->
                                dispatchChecklistItem(entry, title)
                        }.exhaustive
                    } ?: dispatch(TimelineAction.UpdateChecklistItemTitle(entry, title))
                    // The sheet is dismissed in every branch, including delete, before the
                    // confirmation dialog is answered.
                    dialog.dismiss()
                }

            is TimelineEntry3.EventInstanceEntry ->
                CalendarEventsActionBottomSheet.showActionSheet(
                    context,
                    dispatch,
                    entry
                )

            is TimelineEntry3.RepeatingTaskEntry ->
                RepeatingTaskActionSheet.show(context, goTo, entry)

            else -> {}
        }
    }

    /**
     * newText defaults to null, which the click path relies on. The sheet path passes the title
     * edited in the sheet.
     */
    private fun dispatchChecklistItem(
        entry: TimelineEntry3.ChecklistItemEntry,
        newText: String? = null
    ) {
        dispatch(TimelineAction.ToggleChecklistStatus(entry, newText))
    }
}
