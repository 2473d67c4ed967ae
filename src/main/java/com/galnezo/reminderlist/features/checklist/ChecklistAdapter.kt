/*
 * Feeds ChecklistItem values to a RecyclerView. It inflates one row layout per holder and hands
 * each holder the checkbox and drag-handle flags and the listener. Callers push whole lists
 * through updateItems, which diffs against the held copy, or through replaceItemsRange, which
 * swaps the list and refreshes only a given span.
 */
package com.galnezo.reminderlist.features.checklist

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.galnezo.reminderlist.R

import java.util.ArrayList

class ChecklistAdapter(
    context: Context,
    private val showCheckbox : Boolean,
    private val showDragHandle : Boolean,
    private val callback : ChecklistListener
) : RecyclerView.Adapter<ChecklistItemViewHolder>() {
    /**
     * Row ids come from the hash of the item's string id, so items with equal ids get equal row
     * ids.
     */
    override fun getItemId(position: Int): Long {
        return items[position].id.hashCode().toLong()
    }
    private val inflater = LayoutInflater.from(context)
    private val items = ArrayList<ChecklistItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChecklistItemViewHolder {
        val view = inflater.inflate(
            R.layout.checklist_item_layout,
            parent,
            false
        )

        return ChecklistItemViewHolder(view, showCheckbox, showDragHandle, callback)
    }

    override fun onBindViewHolder(holder: ChecklistItemViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Moves, inserts and removals are found by id through ChecklistDiffCallback, so only affected
     * rows are animated or rebound.
     */
    fun updateItems(items : List<ChecklistItem>){
        val difResult = DiffUtil.calculateDiff(ChecklistDiffCallback(this.items, items))
        difResult.dispatchUpdatesTo(this)
        this.items.clear()
        this.items.addAll(items)
    }

    /**
     * Only positions positionStart through positionStart + itemCount - 1 are redrawn, and they are
     * redrawn as changes. No insert or removal is signalled, even if the list size differs.
     */
    fun replaceItemsRange(items : List<ChecklistItem>, positionStart : Int, itemCount : Int){
        this.items.clear()
        this.items.addAll(items)
        // notify the adapter about the given positions
        notifyItemRangeChanged(positionStart, itemCount)
    }
}
