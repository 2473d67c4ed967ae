/*
 * Binds an ordered list of selection actions to three fixed icon buttons and an overflow button,
 * and passes clicks back through onAction. setActions stores the list and rebinds the buttons, so
 * the first three actions go to the buttons by position. Any action past the third is put in an
 * options sheet, which is built each time the overflow button is tapped. The click listeners are
 * set once in init and read the current list when clicked, so they pick up later setActions calls
 * without being set again.
 */
package com.galnezo.reminderlist.widgets.selection

import android.content.Context
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.theme.show
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.widgets.infosheet.OptionsBottomSheet.Option
import com.galnezo.reminderlist.widgets.infosheet.OptionsBottomSheet

class BulkActionsBar(
    private val context: Context,
    container: ViewGroup,
    private val onSelectAll: () -> Unit,
    private val onAction: (SelectionAction) -> Unit
) {
    /**
     * Holds the list from the last setActions call and starts empty, so clicks before the first
     * call do nothing.
     */
    private var actions: List<SelectionAction> = listOf()

    private val action1Button: ImageView = container.findViewById(R.id.action_1)
    private val action2Button: ImageView = container.findViewById(R.id.action_2)
    private val action3Button: ImageView = container.findViewById(R.id.action_3)
    private val moreButton: ImageView = container.findViewById(R.id.action_more)
    private val selectAllView: View = container.findViewById(R.id.select_all)

    init {
        action1Button.setOnClickListener { performActionAt(1) }
        action2Button.setOnClickListener { performActionAt(2) }
        action3Button.setOnClickListener { performActionAt(3) }
        moreButton.setOnClickListener { showOverflowMenu() }
        selectAllView.setOnClickListener { onSelectAll() }
    }

    /**
     * Button indexes are one-based, so button 1 reads actions[0]. A button whose slot has no
     * action ignores the click.
     */
    private fun performActionAt(index: Int) {
        actions.getOrNull(index - 1)?.let { onAction(it) }
    }

    /**
     * With no action the button is hidden. Otherwise the title becomes its content description,
     * and also its tooltip on API 26 and newer, where tooltipText exists.
     */
    private fun bindActionButton(view: ImageView, action: SelectionAction?) {
        view.show(action != null)
        if (action != null) {
            val title = view.context.getString(action.titleRes)
            view.contentDescription = title
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                view.tooltipText = title
            }
            view.setImageResource(action.iconRes)
        }
    }

    private fun showOverflowMenu() {
        if (actions.isNotEmpty() && actions.size > 3) {
            // Actions beyond the first three go to the overflow sheet
            val overflow = actions.subList(3, actions.size)
            // Option ids are indexes into overflow, not into actions. With five actions, the
            // fourth gets id 0 and the fifth gets id 1, and the callback maps them back the same
            // way.
            val menu = overflow.mapIndexed { idx, action ->
                Option(
                    idx,
                    context.getString(action.titleRes),
                    action.iconRes
                )
            }

            OptionsBottomSheet.createBottomSheet(context, "", menu, null) { option ->
                overflow.getOrNull(option.id)?.let { onAction(it) }
            }
        }
    }

    fun setActions(actions: List<SelectionAction>) {
        this.actions = actions
        // The overflow button shows only for four or more actions, since three fit the fixed
        // buttons.
        moreButton.show(actions.isNotEmpty() && actions.size > 3)
        bindActionButton(action1Button, actions.getOrNull(0))
        bindActionButton(action2Button, actions.getOrNull(1))
        bindActionButton(action3Button, actions.getOrNull(2))
    }

}
