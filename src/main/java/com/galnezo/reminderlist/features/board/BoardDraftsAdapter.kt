/*
 * Holds a list of note drafts for a RecyclerView and exposes them to a selection tracker keyed by
 * each draft's id. The adapter owns its own copy of the drafts: both update methods replace that
 * copy and then notify, and the key provider reads the same list, so keys and positions follow the
 * latest update. The tracker arrives later through addObserver. Until then, binding passes a null
 * selection state and clearSelection returns at once.
 */
package com.galnezo.reminderlist.features.board

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.features.note.NoteItem
import com.galnezo.reminderlist.widgets.selection.SelectionSource

import androidx.recyclerview.selection.ItemKeyProvider
import androidx.recyclerview.selection.SelectionTracker

class BoardDraftsAdapter(
        context: Context,
        private val callback: BoardListener
) : RecyclerView.Adapter<DraftViewHolder>(), SelectionSource {

    private val inflater = LayoutInflater.from(context)
    private val drafts = mutableListOf<NoteItem>()
    /**
     * Maps positions and ids over the current drafts list, so it must be read only after an update
     * has finished.
     */
    private val keyProvider: ItemKeyProvider<String> =
        object : ItemKeyProvider<String>(0) {
            // Key for the draft at the given position
            override fun getKey(position: Int): String? = drafts.getOrNull(position)?.id

            // Position of the draft with the given key, or -1
            override fun getPosition(key: String): Int {
                // A linear scan; if two drafts share an id, the first one's position wins.
                return drafts.indexOfFirst { it.id == key }
            }
        }

    private var selectionTracker: SelectionTracker<String>? = null

    override fun getItemCount(): Int {
        return drafts.size
    }

    /**
     * Replaces every draft and redraws everything, so any size change is safe here.
     */
    fun updateDrafts(drafts: List<NoteItem>) {
        this.drafts.clear()
        this.drafts.addAll(drafts)
        notifyDataSetChanged()
    }

    /**
     * The whole list is replaced, but only the given range is re-bound, so the caller must keep
     * rows outside that range and the item count unchanged.
     */
    fun updateDraftsInRange(drafts: List<NoteItem>, startPosition: Int, itemCount: Int) {
        this.drafts.clear()
        this.drafts.addAll(drafts)
        notifyItemRangeChanged(startPosition, itemCount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DraftViewHolder {
        val view = inflater.inflate(R.layout.board_draft_item_layout, parent, false)
        return DraftViewHolder(view, callback)
    }

    override fun onBindViewHolder(holder: DraftViewHolder, position: Int) {
        val draft = drafts[position]
        // The second argument is null when no tracker has been attached yet.
        holder.bindDraft(
                draft, selectionTracker?.isSelected(draft.id)
        )
    }

    override fun getSelection(): ItemKeyProvider<String> {
        return keyProvider
    }

    override fun clearSelection() {
        if (selectionTracker == null) return
        // Deselects only ids still in the current list, so selected keys of removed drafts stay
        // selected.
        for (draft in drafts) {
            selectionTracker?.deselect(draft.id)
        }
    }

    override fun addObserver(selectionTracker: SelectionTracker<String>) {
        this.selectionTracker = selectionTracker
    }
}
