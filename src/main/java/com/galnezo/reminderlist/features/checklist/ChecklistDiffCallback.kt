/*
 * Tells DiffUtil how two checklist snapshots line up. Rows match when their ids are equal. A
 * matched row counts as unchanged only when data-class equality holds on every field, so a new
 * title or order redraws it.
 */
package com.galnezo.reminderlist.features.checklist

import androidx.recyclerview.widget.DiffUtil

class ChecklistDiffCallback(
    private val oldItems : List<ChecklistItem>,
    private val newItems : List<ChecklistItem>
) : DiffUtil.Callback() {
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldItems[oldItemPosition].id == newItems[newItemPosition].id
    }

    override fun getNewListSize(): Int {
        return newItems.size
    }

    override fun getOldListSize(): Int {
        return oldItems.size
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldItems[oldItemPosition] == newItems[newItemPosition]
    }
}
