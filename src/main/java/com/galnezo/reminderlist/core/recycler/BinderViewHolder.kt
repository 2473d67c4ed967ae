/*
 * Holds one inflated row and forwards to its binder: onCreate runs once when the holder is built,
 * and onBind runs on every bind with the whole item list and the position.
 */
package com.galnezo.reminderlist.core.recycler

import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class BinderViewHolder(itemView: View, private val binder: ItemBinder)
    : RecyclerView.ViewHolder(itemView) {

    init {
        binder.onCreate(itemView, this)
    }

    fun bind(items: List<Any>, position: Int) {
        binder.onBind(itemView, items, position)
    }
}
