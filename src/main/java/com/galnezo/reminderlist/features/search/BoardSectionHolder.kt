/*
 * Lists the board lists of each search state as plain title rows, reusing the shared search result
 * layout. The recycler view is set up once when the holder is built, and each render passes the
 * state's board lists to the adapter. The empty state is then switched from that same list.
 */
package com.galnezo.reminderlist.features.search

import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.LinearLayoutManager
import app.theme.show
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.recycler.BinderAdapter
import com.galnezo.reminderlist.core.recycler.ItemBinderFactory
import com.galnezo.reminderlist.features.board.BoardList2

/**
 * The board lists found; a row opens its list.
 */
class BoardSectionHolder(
    view: ViewGroup,
    data: LiveData<SearchState>,
    openList: (BoardList2) -> Unit
) : SearchSectionHolder(view, data) {

    private val adapter = BinderAdapter(listOf(
        ItemBinderFactory.createBindOnly(R.layout.search_result_item_layout, BoardList2::class) { itemView, items, position ->
            val list = items[position] as BoardList2
            itemView.findViewById<TextView>(R.id.title).text = list.title
            // Board lists have no text to put in the layout's second line, so it is hidden on
            // every bind.
            itemView.findViewById<TextView>(R.id.description).show(false)
            // The listener captures the list bound at this position; when a recycled row is bound
            // again, the listener is replaced.
            itemView.setOnClickListener { openList(list) }
        }
    ))

    init {
        getRecyclerView().layoutManager = LinearLayoutManager(view.context)
        getRecyclerView().adapter = adapter
    }

    override fun render(state: SearchState) {
        // The empty flag below is read from the same list, so the rows and the empty state always
        // match.
        adapter.setItems(state.boardLists)
        showEmptyState(state.boardLists.isEmpty(), state)
    }
}
