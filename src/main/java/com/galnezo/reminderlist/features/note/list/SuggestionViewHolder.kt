/*
 * Binds one date-shortcut row. The constructor sets the row's tinted icon and title once and wires
 * clicks to report its shortcut. bind refreshes the content text and highlights the row when the
 * passed shortcut matches its own. The selected flag caches the last highlight state, so the
 * background is only touched when that state flips.
 */
package com.galnezo.reminderlist.features.note.list

import android.view.View
import android.widget.TextView
import app.theme.SnackbarMessage
import app.theme.defaultBackground
import app.theme.dpToPx
import app.theme.find
import app.theme.fromResource
import app.theme.resolveColor
import app.theme.setTextOrGone
import app.theme.tinted
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.widgets.TextBinder

internal class SuggestionViewHolder(
    private val itemView: View,
    private val selection: DateShortcut,
    onSelected: (DateShortcut) -> Unit
) {

    private val suggestionView: TextView = itemView.find(R.id.date_suggestion)
    private val contentView: TextView = itemView.find(R.id.date_content)

    private var selected = false

    init {
        bindSuggestion(selection.iconRes, fromResource(selection.titleRes))
        itemView.setOnClickListener { onSelected(selection) }
    }

    fun bind(content: String, selected: DateShortcut?) {
        contentView.text = content

        val isSelected = selected == this.selection
        // selected starts false, so binding an unselected row for the first time leaves its
        // background alone.
        if (this.selected != isSelected) {
            this.selected = isSelected
            if (isSelected) {
                itemView.setBackgroundColor(
                    itemView.resolveColor(
                        R.attr.backgroundSecondaryColor
                    )
                )
            } else {
                itemView.background = itemView.defaultBackground()
            }
        }
    }

    fun bindSuggestion(iconRes: Int, suggestion: SnackbarMessage) {
        val iconDrawable = itemView.context.tinted(
            iconRes,
            R.attr.primaryTextColor
        )
        // The icon is set on the start side, so it moves to the right in right-to-left layouts.
        suggestionView.setCompoundDrawablesRelativeWithIntrinsicBounds(iconDrawable, null, null, null)
        // The gap between icon and text is 20 dp, converted to pixels for this context.
        TextBinder.setDrawablePadding(suggestionView, itemView.context.dpToPx(20))
        suggestionView.setTextOrGone(suggestion)
    }
}
