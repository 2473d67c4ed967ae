package com.galnezo.reminderlist.features.timeline.widget

import android.view.MotionEvent
import android.widget.Toast
import androidx.recyclerview.selection.ItemDetailsLookup
import androidx.recyclerview.widget.RecyclerView
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.util.onMain
import com.galnezo.reminderlist.widgets.drag.ItemHeaderProvider
import com.galnezo.reminderlist.widgets.selection.NoMatchProvider
import com.galnezo.reminderlist.widgets.selection.RecyclerTouchSelector

/**
 * Item details lookup for bulk selection in the timeline.
 * Releasing a touch on an item that is neither a note nor a task shows a hint
 * that only tasks and notes can be selected.
 */
class TimelineAdapterBulkItemDetailsLookup(
    private val recyclerView: RecyclerView
) : RecyclerTouchSelector<String>(recyclerView) {
    override fun getItemDetails(
        e: MotionEvent,
        holder: RecyclerView.ViewHolder
    ): ItemDetailsLookup.ItemDetails<String>? {
        // Checked only on release, so a single touch shows at most one hint and down or move
        // events show none. The lookup still continues below.
        if (e.action == MotionEvent.ACTION_UP &&
            holder !is TimelineTagItemViewHolder &&
            holder !is TimelineTaskViewHolder
        ) {
            onMain {
                Toast.makeText(
                    recyclerView.context,
                    R.string.bulk_selection_tasks_and_notes_only_message,
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        // Holders that are not ItemHeaderProvider return null, so the touch is treated as not over
        // a selectable item.
        val itemHeaderProvider = (holder as? ItemHeaderProvider)
        return itemHeaderProvider?.getHeaderId()
    }

    /**
     * Used when the touch does not land on any holder.
     */
    override fun getEmptyItemDetails(): ItemDetailsLookup.ItemDetails<String> =
        NoMatchProvider.getNoMatch()
}
