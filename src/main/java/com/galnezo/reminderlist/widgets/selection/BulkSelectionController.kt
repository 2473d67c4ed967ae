/*
 * Switches a screen between its normal state and bulk-selection mode, driven by setSelectionState.
 * In selection mode it hides the given views, shows the bulk options container and sets the
 * toolbar title from the selected count. Leaving the mode hands the toolbar back through
 * resetToolbar. Action clicks from the embedded BulkActionsBar pass through a guard. When the
 * count last stored is zero or less, the guard shows a short message instead of running the
 * action.
 */
package com.galnezo.reminderlist.widgets.selection

import android.content.Context
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.theme.SnackbarMessage
import app.theme.animateVisibility
import app.theme.fromCharSequence
import app.theme.fromResource
import app.theme.getString
import app.theme.show
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.widgets.menu.Toolbar2

class BulkSelectionController(
    private val context: Context,
    root: View,
    private val bulkOptionsContainer: ViewGroup,
    private val viewsToHide: List<View>,
    private val toolbar: Toolbar2,
    private val resetToolbar: () -> Unit,
    private val onBackNav: () -> Unit,
    onSelectAll: () -> Unit,
    onAction: (SelectionAction) -> Unit
) {
    private val messageView: TextView = bulkOptionsContainer.findViewById(R.id.bulk_message)
    /**
     * Bound to the looper of the thread that builds the controller, and used only to post and
     * cancel the hide runnable.
     */
    private val handler: Handler = Handler()

    private val hideMessageRunnable = Runnable { messageView.animateVisibility(View.GONE) }

    /**
     * Cancelling any pending hide first gives each new message its full three seconds. The delay
     * is posted from the callback handed to animateVisibility.
     */
    private fun showMessage(message: SnackbarMessage) {
        handler.removeCallbacks(hideMessageRunnable)
        messageView.text = context.getString(message)
        messageView.animateVisibility(View.VISIBLE) {
            handler.postDelayed(hideMessageRunnable, 3_000)
        }
    }

    /**
     * The guard reads selectedCount when clicked. That field is declared further down, but the
     * lambda only runs after construction has finished.
     */
    private val bulkBar = BulkActionsBar(context, bulkOptionsContainer, onSelectAll) {
        if (selectedCount <= 0) {
            showMessage(fromResource(R.string.bulk_selection_empty_message))
        } else {
            onAction(it)
        }
    }

    fun setActions(actions: List<SelectionAction>) {
        bulkBar.setActions(actions)
    }

    private var selectedCount = 0
    private var selectionActive = false

    /**
     * active can be true with count 0. That case shows the nothing_selected title and makes action
     * clicks show the empty-selection message.
     */
    fun setSelectionState(count: Int, active: Boolean) {
        selectedCount = count
        // The menu, nav icon and reset run only when the mode flips. Count updates while active
        // keep the toolbar set up, and repeated inactive calls do not reset it again.
        val selectionStateChanged = selectionActive != active
        selectionActive = active

        viewsToHide.forEach { it.show(!selectionActive) }
        bulkOptionsContainer.show(selectionActive)
        if (selectionActive) {
            // For example, count 3 gives the x_items_selected string formatted with 3.
            toolbar.setTitle(
                when {
                    count <= 0 -> fromResource(R.string.nothing_selected)
                    count == 1 -> fromResource(R.string.one_item_selected)
                    else -> fromCharSequence(context.getString(R.string.x_items_selected, count))
                }
            )
            toolbar.setTitleAction(null)
            toolbar.setSubtitle(fromCharSequence(""))
            if (selectionStateChanged) {
                toolbar.setMenuItems(emptyList())
                toolbar.setNavIcon(R.drawable.ic_menu_close_theme_24dp)
                toolbar.setOnNavClick { onBackNav() }
            }
        } else if (selectionStateChanged) {
            resetToolbar()
        }
    }
}
