/*
 * Shows a board's lists as a horizontal strip of bubbles and turns taps into actions or callbacks.
 * render builds the items from a BoardState and hands them to a BinderAdapter that has one binder
 * per item type. It then scrolls to the current list when that list changed since the previous
 * render. List selection and show-all go through dispatch, while details and adding a list go to
 * the constructor callbacks.
 */
package com.galnezo.reminderlist.features.board.widget

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.theme.ColorResolver
import app.theme.DimensHelper
import app.theme.TintHelper
import app.theme.show
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.UiActions.UiAction
import com.galnezo.reminderlist.core.recycler.BinderAdapter
import com.galnezo.reminderlist.core.recycler.ItemBinderFactory
import com.galnezo.reminderlist.features.board.BoardList2
import com.galnezo.reminderlist.features.board.BoardState
import com.galnezo.reminderlist.features.board.ListAction
import com.galnezo.reminderlist.features.board.action.AllBoardLists
import com.galnezo.reminderlist.features.board.action.ListName
import com.galnezo.reminderlist.features.tags.colors.TagChipStyler
import com.galnezo.reminderlist.util.followItem
import com.galnezo.reminderlist.util.insert
import com.galnezo.reminderlist.util.toIndexOrNull

class BoardListsView(
    context: Context,
    private val recyclerView: RecyclerView,
    private val dispatch: (UiAction) -> Unit,
    private val onAddNew: () -> Unit,
    private val showDetails: (BoardList2) -> Unit
) {
    private val adapter: BinderAdapter
    private val secondaryTextColor = ColorResolver.resolveColor(context, R.attr.secondaryTextColor)
    private val chipStyler = TagChipStyler(context)
    /**
     * State from the previous render, kept so that scrolling happens only when the current list id
     * changes.
     */
    private var lastState: BoardState? = null
    init {
        ColorResolver.resolveColor(context, R.attr.colorSecondary)
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        adapter = BinderAdapter(
            listOf(
                ItemBinderFactory.createBindOnly(R.layout.board_list_name_bubble_layout, ListName::class) { view, items, position ->
                    bindListName(view, items[position] as ListName)
                },
                ItemBinderFactory.createBindOnly(R.layout.board_create_list_item_layout, CreateBoardList::class) { view, items, position ->
                    bindCreateList(view, items[position] as CreateBoardList)
                },
                ItemBinderFactory.createBindOnly(R.layout.board_show_all_lists_item_layout, AllBoardLists::class) { view, items, position ->
                    bindShowAll(view, items[position] as AllBoardLists)
                }
            )
        )
        recyclerView.adapter = adapter
    }

    private fun bindCreateList(view: View, item: CreateBoardList) {
        (view as TextView).setOnClickListener { onAddNew() }
    }

    private fun bindListName(itemView: View, item: ListName) {
        val view = itemView as TextView
        val colorValue = item.list.colorValue ?: secondaryTextColor
        // A selected bubble gets the selected background tinted with the list color and text color
        // from chipStyler; an unselected one gets the unselected background tinted with a 2 dp
        // offset and text in the list color.
        if (item.selected) {
            view.setBackgroundResource(R.drawable.board_list_name_bubble_selected_background)
            view.background?.let { TintHelper.applyTint(it, colorValue) }
            view.setTextColor(chipStyler.getTextColor(colorValue))
        } else {
            view.setBackgroundResource(R.drawable.board_list_name_bubble_unselected_background)
            view.background?.let { TintHelper.applyTintOffset(it, DimensHelper.dpToPx(view, 2), colorValue) }
            view.setTextColor(colorValue)
        }
        view.text = item.list.title
        // Tapping an unselected bubble selects its list with the source "header"; tapping the
        // already selected one opens its details.
        view.setOnClickListener {
            if (!item.selected) dispatch(
                ListAction.SelectList(
                    item.list,
                    "header"
                )
            )
            else showDetails(item.list)
        }
        view.post { view.isSelected = item.selected }
    }

    /**
     * Acts as a toggle: a tap dispatches SetShowAll when show-all is off and Reset when it is on.
     */
    private fun bindShowAll(view: View, item: AllBoardLists) {
        view.isSelected = item.selected
        view.setOnClickListener {
            if (!item.selected) dispatch(ListAction.SetShowAll())
            else dispatch(ListAction.Reset)
        }
    }

    /**
     * Items are the show-all item at position 0, one ListName per active list, then the create
     * item; lists A and B with B current give [AllBoardLists, ListName(A, false), ListName(B,
     * true), CreateBoardList].
     */
    fun render(state: BoardState) {
        val items = state.activeLists
            .map { item -> ListName(item, state.currentListId == item.id) }
            .insert(AllBoardLists(state.showAllMode), 0)
            .plus(CreateBoardList)
        adapter.setItems(items)
        // The strip is hidden when there are no active lists, even though the show-all and create
        // items are always present.
        recyclerView.show(state.activeLists.isNotEmpty())
        scrollToCurrent(lastState, state)
        lastState = state
    }

    private fun scrollToCurrent(previous: BoardState?, state: BoardState) {
        // On the first render previous is null, so scrolling happens only if a current list id is
        // already set.
        if (previous?.currentListId != state.currentListId) {
            val foundIndex = state.currentListId?.let { id ->
                adapter.indexOfFirstItem { it is ListName && it.list.id == id }.toIndexOrNull()
            }
            // Without a current id or a matching bubble the strip follows position 0; in the
            // example above it follows index 2.
            if (foundIndex !== null) recyclerView.followItem(foundIndex)
            else recyclerView.followItem(0)
        }
    }

    fun setVisible(visible: Boolean) = recyclerView.show(visible)
}
