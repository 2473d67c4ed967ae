package com.galnezo.reminderlist.features.reminders.datefields

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.util.DateFormatter
import com.galnezo.reminderlist.widgets.pickers.DatePickerHelper
import k.b.a.f_2

internal class StartDateEditor(
    private val fragment: Fragment,
    root: View,
    onSelected: (f_2) -> Unit
) {
    private val context = fragment.requireContext()
    private val startDateHeader = root.findViewById<TextView>(R.id.item_start_date_header)
    private val startDateContent = root.findViewById<TextView>(R.id.item_start_date_content)
    private val dateFormatter = DateFormatter.getInstance()
    private var startDate: f_2? = null

    init {
        // Clicks do nothing until setStartDate has supplied a date for the picker to open at.
        val launchDatePicker = {
            startDate?.let {
                // The selection goes straight to onSelected; the label only changes when
                // setStartDate runs again.
                DatePickerHelper.showDatePicker(fragment, it, minDate = f_2.c0(), onSelect = onSelected)
            }
        }

        startDateHeader.setOnClickListener { launchDatePicker() }
        startDateContent.setOnClickListener { launchDatePicker() }
    }

    fun setStartDate(startDate: f_2) {
        this.startDate = startDate
        startDateContent.text = dateFormatter.formatRelativeDate(context, startDate)
    }
}
