/*
 * Holds one calendar date cell's views and, on bind, sets its text, a today-specific text colour
 * and the today, activated and selected flags of its background view.
 */
package com.galnezo.reminderlist.widgets.calendar

import android.view.View
import android.widget.TextView
import com.galnezo.reminderlist.R
import app.theme.ColorResolver
import app.theme.onDelta
import org.threeten.bp.LocalDate

class DateCellHolder(val view: View) {
    private val label = view.findViewById<TextView>(R.id.date_label)
    private val background = view.findViewById<DateSelectionBackground>(R.id.date_bg)
    var selectedDate: LocalDate? = null

    fun bind(text: String, isToday: Boolean, isSelected: Boolean) {
        label.text = text

        // Today's label takes the theme's colorPrimary and any other day takes primaryTextColor,
        // both resolved against the label's own theme.
        label.onDelta("today", isToday) {
            if (isToday)
                label.setTextColor(ColorResolver.resolveColor(label, R.attr.colorPrimary))
            else
                label.setTextColor(ColorResolver.resolveColor(label, R.attr.primaryTextColor))
        }

        background.today = isToday
        background.isActivated = isToday
        background.isSelected = isSelected
    }
}
