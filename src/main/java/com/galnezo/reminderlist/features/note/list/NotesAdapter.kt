/*
 * Feeds a RecyclerView from a flat list of labeled items, giving task rows and headers their own
 * view types and holders. Labels serve as selection keys, so the key provider, position lookup and
 * clearSelection all go through them. The tracker passed to addObserver supplies each row's
 * selected state when it is bound.
 */
package com.galnezo.reminderlist.features.note.list

import android.view.ViewGroup
import androidx.recyclerview.selection.ItemKeyProvider
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.widget.RecyclerView
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.features.note.NoteType
import com.galnezo.reminderlist.util.addSkippableDivider
import com.galnezo.reminderlist.widgets.selection.SelectionSource

class NotesAdapter(
  private val callback: TagListener,
  private val selectionCallback: TitleEditor
): RecyclerView.Adapter<RecyclerView.ViewHolder>(), SelectionSource {
  private var defaultViewType = 0
  private val viewTypeTask = 1
  private val viewTypeLog = 2
  private val viewTypeHeader = 3
  private var selectionTracker: SelectionTracker<String>? = null

  private var items: List<Labeled> = emptyList()

  fun getItemAt(position: Int): Labeled? {
    return items.getOrNull(position)
  }

  fun indexOfKey(key: String): Int {
    // Returns -1 when no item has the label; with duplicate labels the first match wins.
    return items.indexOfFirst { it.label == key }
  }

  /**
   * Mapped scope lets keys resolve for any position, not just attached views; an unknown key maps
   * to -1, which is RecyclerView.NO_POSITION.
   */
  private val keyProvider: ItemKeyProvider<String> =
      object: ItemKeyProvider<String>(ItemKeyProvider.SCOPE_MAPPED) {
        override fun getKey(position: Int): String? {
          return getItemAt(position)?.label
        }

        override fun getPosition(key: String): Int = indexOfKey(key)
      }

  fun setItems(items: List<Labeled>) {
    this.items = items
    notifyDataSetChanged()
  }

  override fun getSelection(): ItemKeyProvider<String> = keyProvider

  override fun clearSelection() {
    // Does nothing before addObserver; only labels present in the current items are deselected,
    // one call each.
    selectionTracker?.run {
      for(item in items) {
        deselect(item.label)
      }
    }
  }

  override fun addObserver(tracker: SelectionTracker<String>) {
    selectionTracker = tracker
  }

  override fun getItemCount(): Int = items.size

  override fun getItemId(position: Int): Long {
    // Rows with equal labels, or labels with equal hashCode, get the same id; any other item type
    // gets 0.
    return when(val item = items[position]) {
      is ListTask -> item.label.hashCode().toLong()
      is ListHeaderItem -> item.label.hashCode().toLong()
      else -> 0
    }
  }

  override fun getItemViewType(position: Int): Int {
    val item = items[position]
    return if(item is ListTask) {
      when(item.type) {
        NoteType.TASK -> viewTypeTask
        NoteType.LOG -> viewTypeLog
      }
    } else if(item is ListHeaderItem) {
      viewTypeHeader
    } else {
      defaultViewType
    }
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    if(holder is BaseNoteViewHolder) {
      val item = items[position] as ListTask
      // Passes null rather than false when no tracker is attached.
      holder.bindItem(item, selectionTracker?.run {
        isSelected(item.label)
      })
    } else if(holder is ListHeaderViewHolder) {
      val item = items[position] as ListHeaderItem
      holder.bind(item)
    }
  }

  /**
   * Log notes use NoteViewHolder and tasks use SelectableTaskViewHolder, each matching a type
   * returned by getItemViewType.
   */
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    return when(viewType) {
      viewTypeLog -> NoteViewHolder(parent, callback, selectionCallback)
      viewTypeTask -> SelectableTaskViewHolder(parent, callback, selectionCallback)
      viewTypeHeader -> ListHeaderViewHolder(parent, R.layout.common_note_adapter_header_item_layout)
      else -> throw IllegalArgumentException("Invalid viewType: $viewType")
    }
  }

  companion object {
    /**
     * The divider predicate returns true at header positions and whenever the adapter is not a
     * NotesAdapter, and false for task rows or positions past the end of the list.
     */
    fun attach(recyclerView: RecyclerView) {
      recyclerView.addSkippableDivider(
        1
      ) { position ->
        val adapter = recyclerView.adapter
        if (adapter is NotesAdapter) {
          val item = adapter.items.getOrNull(position) ?: return@addSkippableDivider false
          item is ListHeaderItem
        } else {
          true
        }
      }
    }
  }
}
