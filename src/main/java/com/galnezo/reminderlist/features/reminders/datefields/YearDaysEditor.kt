/*
 * Shows the chosen days of the year for a yearly recurrence and opens YearDaySelectorSheet to
 * change them. bind stores the days and sets visibility, warning and text. Choices go to
 * onSelected and are not stored here, so the owner must bind again to show them.
 */
package com.galnezo.reminderlist.features.reminders.datefields

import android.content.Context
import android.view.View
import android.widget.TextView
import app.theme.fadeIn
import app.theme.show
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.features.calendar.yearday.YearDay
import com.galnezo.reminderlist.features.calendar.yearday.YearDaySelectorSheet
import com.galnezo.reminderlist.features.calendar.yearday.toPhrase
import com.galnezo.reminderlist.features.reminders.Recurrence
import com.galnezo.reminderlist.util.DateFormatter

internal class YearDaysEditor(
    private val context: Context,
    root: View,
    private val showLeapDay: Boolean,
    onSelected: (Set<YearDay>) -> Unit
) {
    private val header = root.findViewById<TextView>(R.id.select_year_date_header)
    private val content = root.findViewById<TextView>(R.id.select_year_date_content)
    private val leapDayWarning = root.findViewById<TextView>(R.id.end_date_info_year)
    private val dateFormatter = DateFormatter.getInstance()
    private var daysOfYear: Set<YearDay>? = null

    init {
        // Does nothing before the first bind, since daysOfYear starts as null.
        val onClick = {
            daysOfYear?.let {
                YearDaySelectorSheet.show(context, selected = it, onSelected = onSelected)
            }
        }

        header.setOnClickListener { onClick() }
        content.setOnClickListener { onClick() }
    }

    fun bind(mode: Recurrence, daysOfYear: Set<YearDay>) {
        this.daysOfYear = daysOfYear

        header.show(mode == Recurrence.YEARLY)
        content.show(mode == Recurrence.YEARLY)

        // The leap-day warning needs the constructor flag, yearly mode and YearDay(2, 29) in the
        // set. Other modes always hide it.
        leapDayWarning.show(showLeapDay && mode == Recurrence.YEARLY && daysOfYear.contains(YearDay(2, 29)))

        if (mode == Recurrence.YEARLY) {
            // An empty set shows the zero-days string, and any other set is formatted by toPhrase.
            // The text is only updated in yearly mode, so it may be stale while hidden until the
            // next yearly bind.
            content.text = if (daysOfYear.isEmpty()) context.getString(R.string.reminder_num_days_selected_0)
            else daysOfYear.toPhrase(dateFormatter)
        }
    }

    fun reveal() {
        header.fadeIn()
    }
}
