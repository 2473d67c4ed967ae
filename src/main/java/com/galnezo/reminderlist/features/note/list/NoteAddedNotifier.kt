package com.galnezo.reminderlist.features.note.list

import app.theme.fromResource
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.BaseFragment
import com.galnezo.reminderlist.core.subscribeForNewNote
import com.galnezo.reminderlist.features.board.BoardListScreenKey
import com.galnezo.reminderlist.features.note.Note2
import com.galnezo.reminderlist.features.note.isUnplannedNote
import com.galnezo.reminderlist.features.note.isUnplannedTask
import com.galnezo.reminderlist.features.note.unplanned.UnplannedNotesScreen
import com.galnezo.reminderlist.features.note.unplanned.UnplannedTasksDestination
import com.galnezo.reminderlist.features.timeline.TimelineScreen
import com.galnezo.reminderlist.util.SnackbarAction
import com.galnezo.reminderlist.util.showSnackbar

/**
 * Encapsulates the logic for showing a SnackBar when a [Note2] is added elsewhere in the app (i.e. not
 * the current screen).
 */
object NoteAddedNotifier {

  /** Observe all added notes and show SnackBar when necessary. */
  fun observeNotes(fragment: BaseFragment) {
    fragment.subscribeForNewNote { note ->
      showItemAddedSnackbar(fragment, note)
    }
  }

  fun showItemAddedSnackbar(fragment: BaseFragment, note: Note2) {
    // getString needs an attached fragment, so a note that arrives after detaching is dropped.
    if (!fragment.isAdded) return

    val screenName = fragment.screenName()
    // Branches are checked top to bottom and the first match wins. The screen names are compared
    // as literal strings, so renaming a screen changes which snackbars it suppresses.
    val destination = when {
      // unplanned task added from a different screen
      note.isUnplannedTask && screenName != "unplanned tasks" ->
        R.string.unplanned_tasks_screen_name to UnplannedTasksDestination()

      // unplanned note added from a different screen
      note.isUnplannedNote && screenName != "unplanned notes" ->
        R.string.unplanned_notes_screen_name to UnplannedNotesScreen()

      // planned note without a list added from a screen other than timeline
      note.hasNoList && note.hasTimestamp && screenName != "timeline" ->
        R.string.timeline_header to TimelineScreen()

      // regular note added to a list from a screen other than the board
      note.hasList && !note.hasTimestamp && screenName != "board" ->
        R.string.board_list_screen_name to BoardListScreenKey(note.list!!.listId)

      // planned note added to a list from a different screen than board or timeline
      note.hasList && note.hasTimestamp && screenName != "board" &&
              screenName != "timeline" ->
        R.string.board_list_screen_name to BoardListScreenKey(note.list!!.listId)

      else -> null
    }

    destination?.let { (titleRes, target) ->
      val message = fragment.getString(R.string.item_added_to, "\"${fragment.getString(titleRes)}\"")
      // With no view, such as after it is destroyed, no snackbar is shown.
      fragment.view?.showSnackbar(
        message = message,
        action = SnackbarAction(fromResource(R.string.generic_show_cta)) {
          // When the snackbar is shown from the timeline, the target is pushed rather than
          // navigated to.
          if (screenName != "timeline") fragment.screen?.navigate(target)
          else fragment.screen?.push(target)
        }
      )
    }
  }

  private val Note2.hasNoList get() = list == null
  private val Note2.hasList get() = !hasNoList
  private val Note2.hasTimestamp get() = timestamp != null
}
