/*
 * Shows MiniTag rows in a RecyclerView. Each row is a TagViewHolder built with one shared
 * TagChipStyler and the add and tap callbacks, and bound with the current mode. setItems replaces
 * the whole list and redraws every row.
 */
package com.galnezo.reminderlist.features.tags.select

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.db.entity.MiniTag
import com.galnezo.reminderlist.features.tags.colors.TagChipStyler

class TagListAdapter(
    context: Context,
    private val onAdd: ((MiniTag) -> Unit),
    private val onTap: ((MiniTag) -> Unit),
) : RecyclerView.Adapter<TagViewHolder>() {

    private var items = emptyList<MiniTag>()

    /**
     * Changing mode does not redraw anything, so rows already on screen keep the old mode until
     * setItems or another notify call rebinds them.
     */
    var mode = TagSelectMode.VIEW

    private val inflater = LayoutInflater.from(context)

    override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
        holder.bind(items[position], mode)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder {
        return TagViewHolder(
            inflater.inflate(R.layout.tag_list_item_layout, parent, false),
            colorRenderer,
            onAdd,
            onTap
        )
    }

    fun setItems(items: List<MiniTag>) {
        this.items = items
        // The new list is taken by reference, and every row is rebound because no per-item diff is
        // made.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemId(position: Int): Long {
        return items[position].id.toLong()
    }

    /**
     * Although it is declared below onCreateViewHolder, it is initialized at construction with the
     * other properties, so it exists before any holder is made.
     */
    private val colorRenderer = TagChipStyler(context)
}
