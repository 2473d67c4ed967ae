/*
 * RecyclerView adapter whose row types come from ItemBinders chosen by item class. getItemViewType
 * returns a binder's index, onCreateViewHolder inflates that binder's layout, and binding passes
 * the whole list and position to it. The list is replaced wholesale by setItems or setItemsRange.
 */
package com.galnezo.reminderlist.core.recycler

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

internal class BinderAdapter(private val binders: List<ItemBinder>)
    : RecyclerView.Adapter<BinderViewHolder>() {

    constructor(vararg binders: ItemBinder) : this(binders.toList())

    private var items = listOf<Any>()

    fun indexOfFirstItem(predicate: (Any) -> Boolean): Int {
        return items.indexOfFirst(predicate)
    }

    fun getItemAt(position: Int): Any? {
        // Out-of-range positions, including -1 from indexOfFirstItem, give null instead of
        // throwing.
        return if (0 <= position && position < items.size) {
            items[position]
        } else null
    }

    override fun onBindViewHolder(holder: BinderViewHolder, position: Int) {
        holder.bind(items, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BinderViewHolder {
        val binder = binders[viewType]
        return BinderViewHolder(
            LayoutInflater.from(parent.context).inflate(binder.layoutRes, parent, false),
            binder,
        )
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        // Classes must match exactly, so a subclass doesn't use its parent's binder. With binders
        // for A and B, a B item gets view type 1, and an item with no binder throws.
        return binders.indexOfFirst { it.itemType == item::class }
            .takeIf { it != -1 } ?: throw RuntimeException("No binder provided for item type: ${item::class}")
    }

    fun setItems(items: List<Any>) {
        this.items = items
        // Rebinds every row.
        notifyDataSetChanged()
    }

    fun setItemsRange(items: List<Any>, start: Int, count: Int) {
        this.items = items
        // Only rows start until start+count-1 are rebound, so the new list should keep the same
        // size and differ only in that range.
        notifyItemRangeChanged(start, count)
    }
}
