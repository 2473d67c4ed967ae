/*
 * A RecyclerView row for a draft note: it hands drawing to draftCardBinder and passes the card's
 * open, status-toggle and tag clicks on to the BoardListener. bindDraft has to run before the row
 * can report a key, because it stores the note whose id getDescription returns and _titleProvider
 * uses as the selection key. A long press starts a drag through the callback. Swipes and
 * highlighting switch the row between its default, pressed and tilted looks, using card elevation
 * for CardView rows and the background for other views.
 */
package com.galnezo.reminderlist.features.board

import android.view.View
import androidx.cardview.widget.CardView
import androidx.recyclerview.selection.ItemDetailsLookup
import androidx.recyclerview.widget.RecyclerView
import app.theme.ColorResolver
import app.theme.DimensHelper
import app.theme.defaultBackground
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.features.note.Note
import com.galnezo.reminderlist.features.note.list.Described
import com.galnezo.reminderlist.widgets.drag.ItemHeaderProvider
import com.galnezo.reminderlist.widgets.drag.SwipeActionHolder

class DraftViewHolder(
    itemView: View,
    private val callback: BoardListener
) : RecyclerView.ViewHolder(itemView), SwipeActionHolder, ItemHeaderProvider, Described {

    /**
     * Stays null until bindDraft runs, so getDescription and the selection key are null for a row
     * that was never bound.
     */
    private var draft: Note? = null

    /**
     * The three lambdas are, in order, open, status toggle and tag click, and each passes its
     * argument unchanged to the matching callback method.
     */
    private val draftCardBinder = DraftViewHolder2(itemView, {
        callback.openDraft(it)
    }, {
        callback.toggleStatus(it)
    }, {
        callback.openTag(it)
    })

    /**
     * Gives the drag header the bound draft's id as its text; getSelectionKey() yields null until bindDraft has
     * run.
     */
    private val _titleProvider = object : ItemDetailsLookup.ItemDetails<String>() {
        override fun getPosition(): Int {
            // When the holder is not bound to an adapter, this is RecyclerView.NO_POSITION (-1).
            return this@DraftViewHolder.bindingAdapterPosition
        }

        override fun getSelectionKey(): String? {
            return this@DraftViewHolder.getDescription()
        }
    }

    val titleProvider: ItemDetailsLookup.ItemDetails<String>
        get() = _titleProvider

    /**
     * The selection reads a touched row's key (the draft's id) and position here.
     */
    override fun getHeaderId() = titleProvider

    init {

        // Returning true marks the long press as consumed once the drag has been started.
        itemView.setOnLongClickListener {
            callback.onDragStart(this@DraftViewHolder)
            true
        }

    }

    /**
     * changeBackground can be null and is passed to the binder unchanged.
     */
    fun bindDraft(draft: Note, changeBackground: Boolean?) {
        this.draft = draft
        draftCardBinder.bind(draft, changeBackground)
    }

    /**
     * Default elevation is 4dp and pressed is 8dp, so a swipe doubles a card's lift and onSwipeEnd
     * drops it back.
     */
    override fun applyDefaultStyle() {
        if (itemView is CardView) {
            (itemView as CardView).cardElevation = DimensHelper.dpToPx(itemView, 4).toFloat()
        } else {
            itemView.background = itemView.defaultBackground()
        }
    }

    override fun onSwipeStart() = applyPressedStyle()

    override fun onSwipeEnd() = applyDefaultStyle()

    override fun applyPressedStyle() {
        if (itemView is CardView) {
            (itemView as CardView).cardElevation = DimensHelper.dpToPx(itemView, 8).toFloat()
        } else {
            itemView.setBackgroundColor(ColorResolver.resolveColor(itemView, R.attr.appBackgroundColor))
        }
    }

    /**
     * The 3 degree tilt is applied to every row, but only rows that are not cards get the tinted
     * background at alpha 220 of 255.
     */
    fun highlight() {
        if (itemView !is CardView) {
            itemView.setBackgroundColor(
                ColorResolver.resolveColorWithAlpha(itemView.context, R.attr.backgroundSecondaryColor, 220)
            )
        }
        itemView.rotation = 3F
    }

    /**
     * Undoes highlight by restoring the default background on rows that are not cards and
     * resetting the tilt to zero.
     */
    fun unhighlight() {
        if (itemView !is CardView) {
            itemView.background = itemView.defaultBackground()
        }
        itemView.rotation = 0F
    }

    override fun getDescription(): String? {
        return draft?.id
    }
}
