/*
 * Wires a FabMenu of task, note and bookmark items to the timeline action view model. Picking an
 * item parses its label into an ExportType and dispatches a create event with a fresh timestamp.
 * State updates toggle the bookmark item only after loading has finished.
 */
package com.galnezo.reminderlist.features.timeline.actions

import android.view.View
import com.galnezo.reminderlist.core.BaseFragment
import com.galnezo.reminderlist.widgets.FabMenu
import org.threeten.bp.ZonedDateTime

class ActionFabController(
    fragment: BaseFragment,
    private val fabMenu: FabMenu,
    anchor: View,
    viewModel: TimelineActionViewModel,
    timestamp: () -> ZonedDateTime,
) {

    private val actions = listOf(ExportType.TASK, ExportType.NOTE, ExportType.BOOKMARK)

    init {
        viewModel.observe(fragment.viewLifecycleOwner) { state ->
            if (state != null && state.initialized) {
                updateBookmarkVisibility(state)
            }
        }

        fabMenu.bind(anchor, actions)
        fabMenu.setOnAction { item ->
            item.label.timelineActionMode()?.let { exportType ->
                viewModel.dispatch(TimelineActionEvent.CreateNewItemFab(exportType, timestamp()))
            }
        }
    }

    private fun updateBookmarkVisibility(state: TimelineActionState) {
        fabMenu.setItemVisible(ExportType.BOOKMARK, state.showBookmarks)
    }

    fun isMenuOpen(): Boolean = fabMenu.isOpen()

    fun closeMenu() {
        fabMenu.close()
    }
}
