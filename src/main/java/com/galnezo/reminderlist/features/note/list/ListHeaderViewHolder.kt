package com.galnezo.reminderlist.features.note.list

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galnezo.reminderlist.features.timeline.widget.inflate
import com.galnezo.reminderlist.widgets.drag.ItemHeaderProvider

internal class ListHeaderViewHolder(
  parent: ViewGroup,
  viewType: Int,
) : RecyclerView.ViewHolder(parent.inflate(viewType)), ItemHeaderProvider {

  /**
   * The layout inflated for viewType must have a TextView as its root, or construction throws
   * ClassCastException.
   */
  private val titleView: TextView = itemView as TextView

  /**
   * Reads currentItem on each call, so the header follows whatever item was bound last.
   */
  private val headerSource = object : f.o.e.s.a<String>() {
    override fun a(): Int {
      return this@ListHeaderViewHolder.s()
    }

    override fun b(): String? {
      // Null until bind has been called.
      return currentItem?.id
    }
  }

  private var currentItem: ListHeaderItem? = null

  override val header: f.o.e.s.a<String>
    get() = headerSource

  fun bind(item: ListHeaderItem) {
    currentItem = item
    titleView.text = g.b.a.l.h(item.title, titleView.context)
  }
}
