package com.galnezo.reminderlist.features.board

import android.view.View
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.features.note.Note
import com.galnezo.reminderlist.features.note.list.Described
import com.galnezo.reminderlist.widgets.drag.ItemHeaderProvider
import com.galnezo.reminderlist.widgets.drag.SwipeActionHolder

class DraftViewHolder(
    itemView: View,
    private val callback: BoardListener
) : RecyclerView.ViewHolder(itemView), SwipeActionHolder, ItemHeaderProvider, Described {

    private var draft: Note? = null

    private val draftCardBinder = DraftViewHolder2(itemView, {
        callback.openDraft(it)
    }, {
        callback.toggleStatus(it)
    }, {
        callback.openTag(it)
    })

    /**
     * Gives the drag header the bound draft's id as its text; b() yields null until bindDraft has
     * run.
     */
    private val _titleProvider = object : f.o.e.s.a<String> {
        override fun a(): Int {
            return this@DraftViewHolder.s()
        }

        override fun b(): String? {
            return this@DraftViewHolder.getDescription()
        }
    }

    override val titleProvider: f.o.e.s.a<String>
        get() = _titleProvider

    init {

        // Returning true consumes the long press, so starting a drag does not also fire a normal
        // click.
        itemView.setOnLongClickListener {
            callback.onDragStart(this@DraftViewHolder)
            true
        }

    }

    fun bindDraft(draft: Note, changeBackground: Boolean?) {
        this.draft = draft
        draftCardBinder.bind(draft, changeBackground)
    }

    /**
     * CardViews show pressed and default state by elevation only (4 at rest, 8 pressed); other
     * views swap their background instead.
     */
    override fun applyDefaultStyle() {
        if (itemView is CardView) {
            (itemView as CardView).cardElevation = g.b.a.e.d(itemView, 4)
        } else {
            itemView.background = g.b.a.f_2.d(itemView)
        }
    }

    override fun applyPressedStyle() {
        if (itemView is CardView) {
            (itemView as CardView).cardElevation = g.b.a.e.d(itemView, 8)
        } else {
            itemView.setBackgroundColor(g.b.a.c.h(itemView, R.attr.appBackgroundColor))
        }
    }

    /**
     * The 3-degree tilt marks the held item; unhighlight must reset rotation to 0, or a recycled
     * holder stays tilted.
     */
    fun highlight() {
        if (itemView !is CardView) {
            itemView.setBackgroundColor(
                g.b.a.c.i(itemView.context, R.attr.backgroundSecondaryColor, 220)
            )
        }
        itemView.rotation = 3F
    }

    fun unhighlight() {
        if (itemView !is CardView) {
            itemView.background = g.b.a.f_2.d(itemView)
        }
        itemView.rotation = 0F
    }

    /**
     * Null before the first bindDraft.
     */
    override fun getDescription(): String? {
        return draft?.id
    }
}
