/*
 * RecyclerView extensions that add line dividers and that scroll to keep a given item in view.
 * Both divider helpers use the horizontal-line drawable for vertical lists and the vertical-line
 * drawable for horizontal ones. The skippable version passes the skip predicate on to
 * ItemDividerDecoration.
 */
package com.galnezo.reminderlist.util

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.widgets.recyclerview.ItemDividerDecoration

fun RecyclerView.addDivider(@RecyclerView.Orientation orientation: Int) {
    // Rows of a vertical list are separated by horizontal lines, so any orientation other than
    // HORIZONTAL takes the horizontal drawable.
    val res = if (orientation != RecyclerView.HORIZONTAL) R.drawable.horizontal_line_drawable else R.drawable.vertical_line_drawable
    val divider = DividerItemDecoration(context, orientation).apply {
        // Throws if the drawable cannot be loaded.
        setDrawable(ContextCompat.getDrawable(context, res)!!)
    }
    addItemDecoration(divider)
}

fun RecyclerView.addSkippableDivider(@RecyclerView.Orientation orientation: Int, skip: (Int) -> Boolean) {
    val res = if (orientation != RecyclerView.HORIZONTAL) R.drawable.horizontal_line_drawable else R.drawable.vertical_line_drawable
    val decoration = ItemDividerDecoration(
        orientation = orientation,
        divider = ContextCompat.getDrawable(context, res)!!,
        skip = skip
    )
    addItemDecoration(decoration)
}

fun RecyclerView.followItem(position: Int) {
    // After a short delay, scroll to a neighbour of the given position
    withDelay(30) {
        // Index is null when the layout manager is not a LinearLayoutManager, which sends the call
        // to the else branch.
        val index = (layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition()

        // When the first visible row is at or past the position, the list scrolls to the row above
        // it; with first visible 5 and position 3, it scrolls to 2.
        if (index != null && index >= position && position >= 1)
            smoothScrollToPosition(position - 1)
        else smoothScrollToPosition(if (position == 0) 0 else if (position + 1 < adapter!!.itemCount) position + 1 else position - 1)
    }
}
