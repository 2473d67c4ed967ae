/*
 * Base lookup that answers the selection library's touch queries only while setActive has switched
 * it on, returning null for every event otherwise. When on, a touch over a child view is handed to
 * the subclass with that view's holder.
 */
package com.galnezo.reminderlist.widgets.selection

import android.view.MotionEvent
import androidx.recyclerview.selection.ItemDetailsLookup
import androidx.recyclerview.widget.RecyclerView

abstract class RecyclerTouchSelector<T>(private val recyclerView: RecyclerView): ItemDetailsLookup<T>() {
    /**
     * Starts false, so no touch maps to an item until setActive(true) is called.
     */
    private var active = false

    override fun getItemDetails(e: MotionEvent): ItemDetailsLookup.ItemDetails<T>? {
        if (!active) return null
        val view = recyclerView.findChildViewUnder(e.x, e.y)
        // A touch over no child gets the subclass's empty details rather than null.
        return if (view != null) {
            recyclerView.getChildViewHolder(view)?.let { getItemDetails(e, it) }
        } else getEmptyItemDetails()
    }

    abstract fun getItemDetails(e: MotionEvent, holder: RecyclerView.ViewHolder): ItemDetailsLookup.ItemDetails<T>?
    abstract fun getEmptyItemDetails(): ItemDetailsLookup.ItemDetails<T>

    fun setActive(b: Boolean) {
        active = b
    }
}
