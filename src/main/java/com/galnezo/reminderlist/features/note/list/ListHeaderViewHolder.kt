/*
 * Shows a ListHeaderItem's title in a plain TextView row and exposes selection details for that
 * row through ItemHeaderProvider. The details give the holder's current adapter position and the
 * id of the last bound item as the selection key, so they follow whatever item bind received most
 * recently.
 */
package com.galnezo.reminderlist.features.note.list

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.selection.ItemDetailsLookup
import androidx.recyclerview.widget.RecyclerView
import app.theme.toString
import com.galnezo.reminderlist.features.timeline.widget.inflate
import com.galnezo.reminderlist.widgets.drag.ItemHeaderProvider

internal class ListHeaderViewHolder(
  parent: ViewGroup,
  viewType: Int,
) : RecyclerView.ViewHolder(parent.inflate(viewType)), ItemHeaderProvider {

  private val titleView: TextView = itemView as TextView

  private val headerSource = object : ItemDetailsLookup.ItemDetails<String>() {
    override fun getPosition(): Int {
      return this@ListHeaderViewHolder.bindingAdapterPosition
    }

    // Null until bind has been called at least once.
    override fun getSelectionKey(): String? {
      return currentItem?.label
    }
  }

  private var currentItem: ListHeaderItem? = null

  override fun getHeaderId(): ItemDetailsLookup.ItemDetails<String> = headerSource

  fun bind(item: ListHeaderItem) {
    currentItem = item
    titleView.text = item.title.toString(titleView.context)
  }
}
