/*
 * Connects the start-date header and content views to a date picker that allows today onward, and
 * shows the date in relative form. The pick goes straight to onSelected, so setStartDate must be
 * called to store and show it.
 */
package com.galnezo.reminderlist.features.reminders.datefields

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.util.DateFormatter
import com.galnezo.reminderlist.widgets.pickers.DatePickerHelper
import org.threeten.bp.LocalDate

internal class StartDateEditor(
    private val fragment: Fragment,
    root: View,
    onSelected: (LocalDate) -> Unit
) {
    private val context = fragment.requireContext()
    private val startDateHeader = root.findViewById<TextView>(R.id.item_start_date_header)
    private val startDateContent = root.findViewById<TextView>(R.id.item_start_date_content)
    private val dateFormatter = DateFormatter.getInstance()
    private var startDate: LocalDate? = null

    init {
        // Taps before the first setStartDate do nothing, since startDate is null. Otherwise the
        // picker opens on the current start date.
        val launchDatePicker = {
            startDate?.let {
                DatePickerHelper.showDatePicker(fragment, it, minDate = LocalDate.now(), selected = onSelected)
            }
        }

        startDateHeader.setOnClickListener { launchDatePicker() }
        startDateContent.setOnClickListener { launchDatePicker() }
    }

    fun setStartDate(startDate: LocalDate) {
        this.startDate = startDate
        startDateContent.text = dateFormatter.formatRelativeDate(context, startDate)
    }
}
