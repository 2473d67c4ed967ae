/*
 * Lets a RecyclerView reorder items by drag only, reporting each step through onMoved and the end
 * of a drag through onCompleted. Long-press and swipe are both off, so a drag starts only when
 * startDrag is called on the ItemTouchHelper holding this callback, and DraftViewHolder items are
 * highlighted while they are dragged.
 */
package com.galnezo.reminderlist.widgets.drag

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.ItemTouchHelper
import com.galnezo.reminderlist.features.board.DraftViewHolder

class DragCallback(private val dragEnabled: Boolean, private val onMoved: (Int, Int) -> Boolean, private val onCompleted: () -> Unit) : ItemTouchHelper.Callback() {

    override fun isLongPressDragEnabled(): Boolean {
        return false
    }

    override fun isItemViewSwipeEnabled(): Boolean {
        return false
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // Drag flags: up, down, left and right when enabled, else up and down only; no swipe flags
        return makeMovementFlags(
            if (dragEnabled) 51 else 3,
            0
        )
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        // ItemTouchHelper reads onMoved's result as whether the item was moved; both positions
        // come from bindingAdapterPosition.
        return onMoved(viewHolder.bindingAdapterPosition, target.bindingAdapterPosition)
    }

    /**
     * Left empty because getMovementFlags() returns no swipe flags.
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        if (viewHolder is DraftViewHolder) {
            viewHolder.highlight()
        }
    }

    /**
     * Runs once the dragged item has settled; onCompleted is called before the highlight is
     * removed.
     */
    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        onCompleted()
        if (viewHolder is DraftViewHolder) {
            viewHolder.unhighlight()
        }
    }
}
