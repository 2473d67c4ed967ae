/*
 * Describes one row type: the layout to inflate, the item class it serves, a per-view setup
 * callback that does nothing by default, and a bind callback that receives the full list and
 * position rather than the item alone.
 */
package com.galnezo.reminderlist.core.recycler

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlin.reflect.KClass

internal class ItemBinder(
    val layoutRes: Int,
    val itemType: KClass<*>,
    val onCreate: (itemView: View, holder: RecyclerView.ViewHolder) -> Unit = { _, _ -> },
    val onBind: (itemView: View, items: List<Any>, position: Int) -> Unit,
)
