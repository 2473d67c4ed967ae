package com.galnezo.reminderlist.features.note.list

import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.theme.BackgroundHelper
import app.theme.dpToPx
import app.theme.resolveColor
import app.theme.show
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.features.timeline.widget.inflate2
import com.galnezo.reminderlist.widgets.drag.ItemHeaderProvider
import com.galnezo.reminderlist.widgets.drag.SwipeActionHolder

abstract class BaseNoteViewHolder(parent: ViewGroup, layoutId: Int) : RecyclerView.ViewHolder(parent.inflate2(layoutId)),
                                                                      SwipeActionHolder,
                                                                      Described,
                                                                      ItemHeaderProvider {
    /**
     * Null when the layout has no bg_select_view. Selection highlighting is then skipped.
     */
    private var selectionBackground: View? = itemView.findViewById(R.id.bg_select_view)
    private var currentItem: ListTask? = null

    /**
     * A null isSelected counts as not selected and hides the highlight.
     */
    open fun bindItem(item: ListTask, isSelected: Boolean?) {
        currentItem = item
        selectionBackground?.show(isSelected == true)
    }

    /**
     * Created once per holder, so getItemDetails returns the same instance on every call.
     */
    private val selectionProvider = object : f.o.e.s.a<String>() {
        override fun a(): Int = s()
        override fun b(): String? = description
    }

    override fun getItemDetails(): f.o.e.s.a<String> {
        return selectionProvider
    }

    /**
     * Cards are lifted to 8dp. Other views get the theme background colour. onItemClear must undo
     * exactly these changes.
     */
    override fun onItemSelected() {
        when (val view = this.itemView) {
            is CardView -> {
                view.cardElevation = dpToPx(this.itemView, 8).toFloat()
            }
            else -> {
                view.setBackgroundColor(resolveColor(view, R.attr.appBackgroundColor))
            }
        }
    }


    /**
     * Restores the 4dp card elevation, or the helper's background for views that are not cards.
     */
    override fun onItemClear() {
        when (val view = this.itemView) {
            is CardView -> {
                view.cardElevation = dpToPx(this.itemView, 4).toFloat()
            }
            else -> {
                view.background = BackgroundHelper.backgroundFor(this.itemView)
            }
        }
    }

    /**
     * Null until bindItem has run for the first time.
     */
    override val description: String?
        get() = currentItem?.label
}
