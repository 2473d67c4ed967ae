package com.galnezo.reminderlist.features.timeline.widget

import android.view.View
import androidx.recyclerview.selection.ItemDetailsLookup
import androidx.recyclerview.widget.RecyclerView
import com.galnezo.reminderlist.features.timeline.TimelineEntry3
import com.galnezo.reminderlist.widgets.drag.ItemHeaderProvider

/**
 * Subclasses supply bind and getItemKey; selection reads the key through getHeaderId.
 */
abstract class TimelineViewHolder(view: View) : RecyclerView.ViewHolder(view), ItemHeaderProvider {

    // Created once; reports this holder's position and item key
    private val keyProvider = object : ItemDetailsLookup.ItemDetails<String>() {
        override fun getPosition(): Int = bindingAdapterPosition
        // The key is read at query time, so it follows the latest bind and may be null.
        override fun getSelectionKey(): String? = getItemKey()
    }

    abstract fun bind(item: TimelineEntry3, isMoving: Boolean)
    abstract fun getItemKey(): String?

    override fun getHeaderId(): ItemDetailsLookup.ItemDetails<String> = keyProvider
}
