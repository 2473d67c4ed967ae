/*
 * Shows a bottom sheet with a day picker and a time picker; when the done button is pressed, it
 * passes the chosen date and time to onSelected and closes the sheet.
 */
package com.galnezo.reminderlist.widgets.pickers

import android.content.Context
import android.view.View
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.widgets.BottomSheetFactory
import com.galnezo.reminderlist.widgets.ViewBinder
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime

object DateTimePickerSheet {
    fun showDateTimeSheet(context: Context, header: String, startDate: LocalDate, date: LocalDate, time: LocalTime, onSelected: (LocalDate, LocalTime) -> Unit) {
        val v = BottomSheetFactory.createSheet(context, R.layout.easy_date_time_picker_bottomsheet)
        val datePicker = v.findViewById<EasyDatePicker?>(R.id.easy_date_picker)
        // If either picker is missing from the layout, the sheet is still shown but its done
        // button is never wired.
        if (datePicker != null) {
            val timePicker = v.findViewById<EasyTimePicker?>(R.id.easy_time_picker)
            if (timePicker != null) {
                // Offers 32 days, at offsets 0 to 31 from startDate; date is preselected only if
                // it falls within that span.
                datePicker.setDateRange(startDate, date, 32)
                timePicker.time = time

                ViewBinder.setText(v, R.id.header, header)

                v.findViewById<View?>(R.id.cta_done)?.setOnClickListener {
                    datePicker.getSelectedDate()?.also { d ->
                        onSelected(d, timePicker.time)
                        v.dismiss()
                    }
                }
            }
        }
        v.show()
    }
}
