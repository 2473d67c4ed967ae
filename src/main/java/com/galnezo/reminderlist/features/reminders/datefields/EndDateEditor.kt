/*
 * Connects the end-date header and content views to a date picker and shows the current end date
 * as text. Tapping either view opens the picker. The picked date goes out through onSelected and
 * does not update the view, so the owner must call setEndDate to store and show the new value.
 */
package com.galnezo.reminderlist.features.reminders.datefields

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.util.DateFormatter
import com.galnezo.reminderlist.util.toDateTime
import com.galnezo.reminderlist.widgets.pickers.DatePickerHelper
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.ZonedDateTime

internal class EndDateEditor(
    private val fragment: Fragment,
    root: View,
    onSelected: (ZonedDateTime?) -> Unit
) {
    private val context = fragment.requireContext()
    private val endDateHeader = root.findViewById<TextView>(R.id.item_end_date_header)
    private val endDateContent = root.findViewById<TextView>(R.id.item_end_date_content)
    private val dateFormatter = DateFormatter.getInstance()
    /**
     * Holds the last value passed to setEndDate. Null means there is no end date: the picker opens
     * without a remove button and the content shows the does-not-end string.
     */
    private var endDate: ZonedDateTime? = null

    init {
        // minDate is tomorrow, so today and past days can't be picked. With no end date, the
        // picker opens one year from today. The picked day is combined with LocalTime.MAX, so the
        // end falls at the last moment of that day.
        val launchDataPicker = {
            val minDate = LocalDate.now().plusDays(1)
            val startDate = endDate?.toLocalDate() ?: LocalDate.now().plusYears(1)
            val endDateHandler = { date: LocalDate ->
                onSelected(date.toDateTime(LocalTime.MAX))
            }

            if (endDate == null) {
                DatePickerHelper.showDatePicker(
                    fragment = fragment,
                    date = startDate,
                    minDate = minDate,
                    selected = endDateHandler,
                )
            } else {
                // An existing end date adds a remove button, which reports null to clear it.
                DatePickerHelper.showDatePickerWithButton(
                    context = context,
                    date = startDate,
                    minDate = minDate,
                    extraCta = context.getString(R.string.cta_remove),
                    onExtraCta = { _ ->
                        onSelected(null)
                    },
                    selected = endDateHandler
                )
            }
        }

        endDateHeader.setOnClickListener { launchDataPicker() }
        endDateContent.setOnClickListener { launchDataPicker() }
    }

    fun setEndDate(date: ZonedDateTime?) {
        endDate = date

        val text = date?.let { dateFormatter.formatFullDate(it) }
            ?: context.getString(R.string.generic_does_not_end)

        endDateContent.text = text
    }
}
