package com.galnezo.reminderlist.features.reminders.datefields

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.util.DateFormatter
import com.galnezo.reminderlist.util.toDateTime
import com.galnezo.reminderlist.widgets.pickers.DatePickerHelper
import k.b.a.f_2
import k.b.a.h_2
import k.b.a.t

/**
 * Opens a date picker from the header or the content. The choice goes to onSelected only; the
 * label changes when setEndDate is called.
 */
internal class EndDateEditor(
    private val fragment: Fragment,
    root: View,
    onSelected: (t?) -> Unit
) {
    private val context = fragment.requireContext()
    private val endDateHeader = root.findViewById<TextView>(R.id.item_end_date_header)
    private val endDateContent = root.findViewById<TextView>(R.id.item_end_date_content)
    private val dateFormatter = DateFormatter.getInstance()
    /**
     * Stays null until setEndDate is called, so the first picker has no remove button.
     */
    private var endDate: t? = null

    init {
        val launchDataPicker = {
            val minDate = f_2.c0().j0(1)
            val startDate = endDate?.A() ?: f_2.c0().m0(1)
            val endDateHandler = { date: f_2 ->
                onSelected(date.toDateTime(h_2.l_2))
            }

            if (endDate == null) {
                // With no end date set there is nothing to remove, so the plain picker is shown.
                DatePickerHelper.showDatePicker(
                    fragment = fragment,
                    date = startDate,
                    minDate = minDate,
                    onSelect = endDateHandler,
                )
            } else {
                // Existing end date: the picker's extra button reports null so the end date can be
                // cleared.
                DatePickerHelper.showDatePickerWithButton(
                    context = context,
                    date = startDate,
                    earliestDate = minDate,
                    buttonText = context.getString(R.string.cta_remove),
                    onButtonClick = { _ ->
                        onSelected(null)
                    },
                    onSelect = endDateHandler
                )
            }
        }

        endDateHeader.setOnClickListener { launchDataPicker() }
        endDateContent.setOnClickListener { launchDataPicker() }
    }

    fun setEndDate(date: t?) {
        endDate = date

        // A null date shows the "does not end" text.
        val text = date?.let { dateFormatter.formatFullDate(it) }
            ?: context.getString(R.string.generic_does_not_end)

        endDateContent.text = text
    }
}
