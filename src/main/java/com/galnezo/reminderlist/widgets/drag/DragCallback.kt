package com.galnezo.reminderlist.widgets.drag

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.j_2
import com.galnezo.reminderlist.features.board.DraftViewHolder

/**
 * Drag-only callback: positions go to onMoved, whose result is returned, and onCompleted fires
 * when the interaction ends.
 */
class DragCallback(private val dragEnabled: Boolean, private val onMoved: (Int, Int) -> Boolean, private val onCompleted: () -> Unit) : j_2.f_2() {

    override fun q(): Boolean {
        return false
    }

    override fun r(): Boolean {
        return false
    }

    override fun k(recyclerView: RecyclerView, viewHolder: RecyclerView.e0): Int {
        // Drag flags: up, down, left and right when enabled, else up and down only; no swipe flags
        return j_2.f_2.t(
            if (dragEnabled) 51 else 3,
            0
        )
    }

    override fun y(recyclerView: RecyclerView, viewHolder: RecyclerView.e0, target: RecyclerView.e0): Boolean {
        return onMoved(viewHolder.r(), target.r())
    }

    /**
     * Left empty because k() returns no swipe flags.
     */
    override fun B(viewHolder: RecyclerView.e0, direction: Int) {}
    override fun A(viewHolder: RecyclerView.e0?, actionState: Int) {
        // super runs first; the highlight is then applied only to DraftViewHolder, and other
        // holders are left as they are.
        super.A(viewHolder, actionState)
        if (viewHolder is DraftViewHolder) {
            viewHolder.highlight()
        }
    }

    override fun c(recyclerView: RecyclerView, viewHolder: RecyclerView.e0) {
        super.c(recyclerView, viewHolder)
        // onCompleted runs for every holder type, before a DraftViewHolder is unhighlighted.
        onCompleted()
        if (viewHolder is DraftViewHolder) {
            viewHolder.unhighlight()
        }
    }
}
