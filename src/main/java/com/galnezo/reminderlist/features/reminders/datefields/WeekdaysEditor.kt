/*
 * Shows the weekday selector only for weekly recurrence and keeps a count label in step with the
 * selection. Unlike the other date editors it takes no callback, so the owner reads selectedDays
 * when it needs them.
 */
package com.galnezo.reminderlist.features.reminders.datefields

import android.content.Context
import android.view.View
import android.widget.TextView
import app.theme.fadeIn
import app.theme.show
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.features.reminders.Recurrence
import com.galnezo.reminderlist.features.reminders.details.SelectDaysContainer

internal class WeekdaysEditor(
    context: Context,
    root: View
) {
    private val header = root.findViewById<TextView>(R.id.select_days_header)
    private val daysContainer = root.findViewById<SelectDaysContainer>(R.id.select_days_container)
    private val dayInfo = root.findViewById<TextView>(R.id.select_day_info)

    init {
        daysContainer.instantCallback = {
            dayInfo.text = when (val num = it.sum()) {
                0 -> context.getString(R.string.reminder_num_days_selected_0)
                1 -> context.getString(R.string.reminder_num_days_selected_1)
                else -> context.getString(R.string.reminder_num_days_selected_other, num)
            }
        }
    }

    private fun setVisible(visible: Boolean) {
        header.show(visible)
        daysContainer.show(visible)
        dayInfo.show(visible)
    }

    val selectedDays get() = daysContainer.getSelectedDays()

    fun bind(mode: Recurrence, weekdays: List<Int>) {
        setVisible(mode == Recurrence.WEEKLY)
        // Days are set even when the views are hidden, so they are already in place when weekly
        // mode is shown.
        daysContainer.setSelectedDays(weekdays)
    }

    fun reveal() {
        daysContainer.fadeIn()
    }
}
