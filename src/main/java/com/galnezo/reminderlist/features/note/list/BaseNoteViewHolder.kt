/*
 * Shared base for note list rows. It inflates the given layout, shows a selection background while
 * bound as selected, and gives the recycler selection library the row's position and its item
 * label as key. While a row is swiped, a card row gets higher elevation and a plain row the app
 * background colour; both are reset when the swipe ends.
 */
package com.galnezo.reminderlist.features.note.list

import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.recyclerview.selection.ItemDetailsLookup
import androidx.recyclerview.widget.RecyclerView
import app.theme.defaultBackground
import app.theme.dpToPx
import app.theme.resolveColor
import app.theme.show
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.features.timeline.widget.inflate
import com.galnezo.reminderlist.widgets.drag.ItemHeaderProvider
import com.galnezo.reminderlist.widgets.drag.SwipeActionHolder

abstract class BaseNoteViewHolder(parent: ViewGroup, layoutId: Int) : RecyclerView.ViewHolder(parent.inflate(layoutId)),
                                                                      SwipeActionHolder,
                                                                      Described,
                                                                      ItemHeaderProvider {
    /**
     * Null for layouts without bg_select_view, in which case selection state is not drawn.
     */
    private var selectionBackground: View? = itemView.findViewById(R.id.bg_select_view)
    private var currentItem: ListTask? = null

    /**
     * Overrides should call this so the selection key follows the bound item. A null isSelected
     * counts as not selected.
     */
    open fun bindItem(item: ListTask, isSelected: Boolean?) {
        currentItem = item
        selectionBackground?.show(isSelected == true)
    }

    /**
     * Position and key are read on each call, so they follow the current binding. The key is null
     * before the first bind.
     */
    private val selectionProvider = object : ItemDetailsLookup.ItemDetails<String>() {
        override fun getPosition(): Int = bindingAdapterPosition
        override fun getSelectionKey(): String? = getDescription()
    }

    override fun getHeaderId(): ItemDetailsLookup.ItemDetails<String> {
        return selectionProvider
    }

    override fun onSwipeStart() {
        when (val view = this.itemView) {
            is CardView -> {
                // Lifts the card to 8dp while swiping.
                view.cardElevation = this.itemView.dpToPx(8).toFloat()
            }
            else -> {
                view.setBackgroundColor(view.resolveColor(R.attr.appBackgroundColor))
            }
        }
    }


    override fun onSwipeEnd() {
        when (val view = this.itemView) {
            is CardView -> {
                // Resets to 4dp, whatever elevation the layout itself declared.
                view.cardElevation = this.itemView.dpToPx(4).toFloat()
            }
            else -> {
                view.background = this.itemView.defaultBackground()
            }
        }
    }

    override fun getDescription(): String? = currentItem?.label
}
