/*
 * Shows the chosen days of the month for a monthly recurrence and opens a DaySelector to change
 * them. bind stores the days and sets visibility, text and warning. Selections go out through
 * onSelected and are not written back, so the owner must call bind again to show them.
 */
package com.galnezo.reminderlist.features.reminders.datefields

import android.content.Context
import android.view.View
import android.widget.TextView
import app.theme.fadeIn
import app.theme.show
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.features.reminders.Recurrence
import com.galnezo.reminderlist.features.reminders.dayselector.DaySelector

internal class MonthDaysEditor(
    private val context: Context,
    root: View,
    private val showShortMonthWarning: Boolean,
    onSelected: (Set<Int>) -> Unit
) {
    private val header = root.findViewById<TextView>(R.id.select_date_header)
    private val content = root.findViewById<TextView>(R.id.select_date_content)
    private val warningText = root.findViewById<TextView>(R.id.end_date_info)
    private var daysOfMonth: Set<Int>? = null

    init {
        // Taps do nothing until bind has run, since daysOfMonth starts as null.
        val launchDaySelector = {
            daysOfMonth?.let {
                DaySelector(context, preselected = it, onComplete = onSelected).show()
            }
        }

        header.setOnClickListener { launchDaySelector() }
        content.setOnClickListener { launchDaySelector() }
    }

    fun bind(mode: Recurrence, daysOfMonth: Set<Int>) {
        this.daysOfMonth = daysOfMonth

        header.show(mode == Recurrence.MONTHLY)
        content.show(mode == Recurrence.MONTHLY)

        if (mode == Recurrence.MONTHLY) {
            // Days are shown sorted, e.g. {15, 3} becomes "3, 15". An empty set shows the
            // zero-days string.
            content.text = daysOfMonth.takeIf { it.isNotEmpty() }?.sorted()?.joinToString(", ")
                ?: context.getString(R.string.reminder_num_days_selected_0)
        }

        // The warning needs the constructor flag, monthly mode and any day above 28, e.g. 31.
        val numWarn = showShortMonthWarning && mode == Recurrence.MONTHLY && daysOfMonth.any { it > 28 }
        warningText.show(numWarn)
    }

    fun reveal() {
        header.fadeIn()
    }
}
