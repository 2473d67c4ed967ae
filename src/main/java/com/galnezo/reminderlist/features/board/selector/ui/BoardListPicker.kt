/*
 * Drives a list-picker row. It shows the selected list's colour and title, opens a selector on
 * tap, and reports the chosen list through updateBoardList. State comes from a view model observed
 * on the fragment's view lifecycle and is cached, so setSelectedName can re-render without waiting
 * for a new emission. Creating a list is routed through OrganizerGuard, and the add-on path
 * dismisses the sheet and pushes a purchase screen. The picker must be built once the fragment has
 * a view, because init reads viewLifecycleOwner.
 */
package com.galnezo.reminderlist.features.board.selector.ui

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.theme.setTintColor
import app.theme.show
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.BaseFragment
import com.galnezo.reminderlist.core.TransientEvents.TransientEvent
import com.galnezo.reminderlist.features.board.BoardDialogs
import com.galnezo.reminderlist.features.board.BoardList2
import com.galnezo.reminderlist.features.board.BoardSheets
import com.galnezo.reminderlist.features.board.OrganizerGuard
import com.galnezo.reminderlist.features.purchases.AddOnDialog
import com.galnezo.reminderlist.features.purchases.PurchaseScreenFactory
import com.galnezo.reminderlist.features.purchases.PurchaseValidator

class BoardListPicker(
    private val fragment: BaseFragment,
    private val featureGuard: PurchaseValidator,
    private val container: ViewGroup,
    private val updateBoardList: (BoardList2?) -> Unit
) {
    private var selectedListName: String? = null
    private var state: BoardListSelectorState? = null
    private val listColor = container.findViewById<ImageView>(R.id.list_color)
    private val label = container.findViewById<TextView>(R.id.option_board_list)
    /**
     * Scoped to the fragment, so every picker created in the same fragment gets the same view
     * model instance.
     */
    private val viewModel = ViewModelProvider(fragment, BoardListViewModelFactory())[BoardListViewModel::class.java]
    private val sheetHelper = BoardSheets(
        fragment.requireContext(),
        onCreate = { name, colorCode, sheet ->
            if (name.isNotBlank()) {
                // Reached only with a non-blank name. A blank name leaves the sheet open and sends
                // no action.
                sheet.dismiss()
                viewModel.handleAction(BoardListViewModel.Action.CreateAction(name, colorCode))
            }
        },
        onAddOn = { sheet ->
            featureGuard.validateFlow(
                fragment.requireView(),
                AddOnDialog.ORGANIZER,
                enabled = {},
                loading = {
                    sheet.dismiss()
                    fragment.screen?.push(
                        PurchaseScreenFactory.createAddOnScreen(AddOnDialog.ORGANIZER)
                    )
                }
            )
        }
    )

    init {
        // States that are not yet initialized are ignored, so the row keeps its current text until
        // loaded lists arrive.
        viewModel.observe(fragment.viewLifecycleOwner) { state ->
            if (state != null && state.initialized) {
                updateState(state)
            }
        }
        fragment.addSubscription(viewModel.observeEvents(::processEvents))

        // Taps before the first state is cached do nothing.
        container.setOnClickListener {
            state?.let { state ->
                showListSheet(
                    boardLists = state.boardLists.values.toList(),
                    selectedList = selectedListName
                )
            }
        }
        viewModel.handleAction(BoardListViewModel.Action.SelectAction(""))
    }

    /**
     * Re-renders only if a state is cached. Otherwise the name is applied when the first state
     * arrives.
     */
    fun setSelectedName(name: String?) {
        this.selectedListName = name
        state?.let(::updateState)
    }

    /**
     * Only ListSelected is handled, and any other event is ignored.
     */
    private fun processEvents(event: TransientEvent) {
        when (event) {
            is BoardListViewModel.Event.ListSelected -> updateBoardList(event.board)
            else -> {}
        }
    }

    private fun updateState(state: BoardListSelectorState) {
        this.state = state
        // The selected name is used as a key into boardLists. A null or unknown name hides the
        // colour dot and shows the generic select-list label.
        val current = selectedListName?.let { state.boardLists[it] }
        val c = current?.colorValue
        if (c != null) {
            listColor.setTintColor(c)
            listColor.show(true)
        } else listColor.show(false)
        if (current == null) label.setText(R.string.board_generic_select_list)
        else label.setText(current.title)
    }

    private fun showListSheet(boardLists: List<BoardList2>, selectedList: String?) {
        // Deleted and archived lists are hidden from the selector, but the unfiltered lists are
        // still passed to the limit check.
        val visibleListList = boardLists.filter { boardList -> !boardList.deleted && !boardList.archived }
        // With no visible list, the create-list path opens directly instead of an empty selector.
        if (visibleListList.isEmpty()) checkListLimit(boardLists)
        else BoardDialogs.showBoardListSelectorOptions(
            context = fragment.requireContext(),
            boardLists = visibleListList,
            isTemplate = false,
            isSection = false,
            selectedListName = selectedList,
            onCreateRequested = { checkListLimit(boardLists) },
            onChangeClick = { boardList -> updateBoardList(boardList) }
        )
    }

    /**
     * showCreateList receives the negation of the disabled flag that the guard reports.
     */
    private fun checkListLimit(boardLists: List<BoardList2>) = OrganizerGuard.guardOrganizerAccess(
        featureGuard, boardLists, block = { disabled -> sheetHelper.showCreateList(!disabled) }
    )
}
