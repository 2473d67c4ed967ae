/*
 * Shows the board's lists in a RecyclerView and turns taps, archive toggles, drag reordering and
 * upgrade taps into UiActions sent through dispatch, or into a screen pushed on host. The adapter
 * is built once with these callbacks. Each render call builds the row list from BoardState when
 * show-all mode is on. The tag stored under KEY remembers the last show-all value, so the view
 * fades in or out only when that value flips between renders.
 */
package com.galnezo.reminderlist.features.board.action

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import app.router.Screen
import app.kit.theme.deltaUpdate
import app.kit.theme.fadeIn
import app.kit.theme.fadeOut
import app.kit.theme.setTagProperty
import com.galnezo.reminderlist.core.store.UiAction
import com.galnezo.reminderlist.features.board.BoardDialogs
import com.galnezo.reminderlist.features.board.BoardList2
import com.galnezo.reminderlist.features.board.BoardState
import com.galnezo.reminderlist.features.board.CompletionStats
import com.galnezo.reminderlist.features.board.ListAction
import com.galnezo.reminderlist.features.purchases.AddOnDialog
import com.galnezo.reminderlist.features.purchases.FreeTrialController
import com.galnezo.reminderlist.features.purchases.PurchaseScreenFactory
import com.galnezo.reminderlist.features.purchases.widgets.FreeQuotaContent

class BoardListController(
    private val context: Context,
    private val recyclerView: RecyclerView,
    private val host: Screen<*>?,
    private val dispatch: (UiAction) -> Unit,
) {
    private val adapter = BoardListAdapter(
        context, recyclerView,
        onListClick = { boardList -> dispatch(ListAction.SelectList(boardList, "all")) },
        onArchiveClick = { boardList ->
            when {
                // An archived list is unarchived at once. Otherwise ArchiveList is dispatched only
                // from the dialog's confirm callback, so closing the dialog archives nothing.
                boardList.isArchived -> dispatch(ListAction.UnarchiveList(boardList))
                else -> BoardDialogs.showArchiveListInformation(
                    context, boardList, false
                ) {
                    dispatch(ListAction.ArchiveList(it))
                }
            }
        },
        onListsReordered = { updatedLists -> dispatch(ListAction.UpdateListOrder(updatedLists)) },
        onUpgradeClick = {
            host?.push(
                PurchaseScreenFactory.createAddOnScreen(
                    AddOnDialog.ORGANIZER
                )
            )
        },
    )

    init {
        // Seeds the remembered show-all value with false before any render, so the comparison in
        // render always has a previous value.
        recyclerView.setTagProperty(KEY, false)
    }

    fun render(state: BoardState, freemiumMessageHelper: FreeTrialController) {
        // Rows are rebuilt only in show-all mode. When it is off, the adapter keeps whatever items
        // it last received.
        if (state.showAllMode) {
            val progress = state.listProgress
            // With no progress map the adapter receives an empty list, which clears every row
            // rather than showing lists without stats.
            val finalItems = if (progress != null) {
                val itemsWithProgress: MutableList<Any?> = mutableListOf()
                // The quota row always comes first and is given the count of all lists, not only
                // active ones.
                if (freemiumMessageHelper.shouldShowFreeQuota()) {
                    itemsWithProgress.add(
                        FreeQuotaContent.forEntity(
                            context, freemiumMessageHelper,
                            FreeQuotaContent.Companion.PurchaseTarget.BOARD,
                            state.lists.size,
                        )
                    )
                }
                val inProgress = state.activeLists.map { wrap(it, progress) }
                val done = state.completedLists.map { wrap(it, progress) }
                itemsWithProgress.addAll(inProgress)
                // The banner separates the two sections and appears only if there is at least one
                // completed list. For example, 2 active and 1 completed give 4 rows (5 with the
                // quota row), while 3 active and 0 completed give just 3.
                if (done.isNotEmpty()) {
                    itemsWithProgress.add(AddOnBanner)
                    itemsWithProgress.addAll(done)
                }
                itemsWithProgress
            } else emptyList()
            adapter.setItems(finalItems)
        }
        // The fade runs only when showAllMode differs from the value stored at the previous
        // render. Repeated renders with the same mode leave the view as it is.
        recyclerView.deltaUpdate(KEY, state.showAllMode) { view, oldShow, newShow ->
            if (oldShow != newShow) {
                if (newShow == true) view.fadeIn {}
                else view.fadeOut {}
            }
        }
    }

    /**
     * A list whose id is missing from the progress map is wrapped with null stats.
     */
    private fun wrap(
        it: BoardList2,
        progress: Map<String, CompletionStats>,
    ) = BoardListWithProgress(it, progress[it.id])

    companion object {
        private const val KEY = "show_all"
    }
}
