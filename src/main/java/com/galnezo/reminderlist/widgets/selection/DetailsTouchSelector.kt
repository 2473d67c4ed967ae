/*
 * Supplies string-keyed item details for touches on the list. A holder that implements
 * ItemHeaderProvider yields its headerId, any other holder yields null, and a touch on empty space
 * yields NoMatchProvider's no-match details.
 */
package com.galnezo.reminderlist.widgets.selection

import android.view.MotionEvent
import androidx.recyclerview.selection.ItemDetailsLookup
import androidx.recyclerview.widget.RecyclerView
import com.galnezo.reminderlist.widgets.drag.ItemHeaderProvider

class DetailsTouchSelector(recyclerView: RecyclerView): RecyclerTouchSelector<String>(recyclerView) {
    override fun getItemDetails(
        e: MotionEvent,
        holder: RecyclerView.ViewHolder
    ): ItemDetailsLookup.ItemDetails<String>? {
        return (holder as? ItemHeaderProvider)?.headerId
    }

    override fun getEmptyItemDetails() = NoMatchProvider.getNoMatch()
}
