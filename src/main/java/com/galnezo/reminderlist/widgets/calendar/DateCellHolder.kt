package com.galnezo.reminderlist.widgets.calendar

import android.view.View
import android.widget.TextView
import com.galnezo.reminderlist.R
import app.theme.c
import app.theme.m
import k.b.a.f_2

class DateCellHolder(val view: View) {
    private val label = view.findViewById<TextView>(R.id.date_label)
    private val background = view.findViewById<DateSelectionBackground>(R.id.date_bg)
    var selectedDate: f_2? = null

    fun bind(text: String, isToday: Boolean, isSelected: Boolean) {
        label.text = text

        m.j(label, "today", isToday) {
            if (isToday)
                label.setTextColor(c.h(label, R.attr.colorPrimary))
            else
                label.setTextColor(c.h(label, R.attr.primaryTextColor))
        }

        // today adds state_today to the background's drawable state, while activated and selected
        // drive the standard states.
        background.today = isToday
        // Activated mirrors today, so a selector can style today through either state.
        background.isActivated = isToday
        background.isSelected = isSelected
    }
}
