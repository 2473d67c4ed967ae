/*
 * Shows date pickers in two forms: the platform DatePickerDialog, optionally with an extra neutral
 * button, and MaterialDatePicker fragments for a single date or a date range. Every path turns
 * LocalDate values into epoch milliseconds for the picker and turns the picked milliseconds back
 * into a LocalDate before calling the caller's callback. The Material pickers work in UTC so that
 * a day's midnight maps to the same date both ways, and they are shown on the fragment's parent
 * FragmentManager.
 */
package com.galnezo.reminderlist.widgets.pickers

import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import androidx.fragment.app.Fragment
import androidx.fragment.app.DialogFragment
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.DateValidatorPointForward
import com.google.android.material.datepicker.MaterialDatePicker
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.features.settings.themes.getPickerTheme
import com.galnezo.reminderlist.features.timeline.startOfDayEpoch
import com.galnezo.reminderlist.util.getWeekStart
import com.galnezo.reminderlist.util.localDateFromInstant
import androidx.core.util.Pair as CorePair
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId

object DatePickerHelper {
    private fun buildDialog(context: Context, date: LocalDate, minDate: LocalDate?, selected: (LocalDate) -> Unit): DatePickerDialog {
        // Reference to the dialog, so that the date-set callback can dismiss it.
        var tmpDialog: DatePickerDialog? = null

        // The dialog is built before tmpDialog is set, so the listener reads it only when a date
        // is picked; it then dismisses the dialog and clears the reference.
        val dlg = DatePickerDialog(context, context.getPickerTheme(), { _, year, month, dayOfMonth ->
            tmpDialog?.dismiss()
            tmpDialog = null

            // DatePicker months are zero-indexed
            selected(LocalDate.of(year, month + 1, dayOfMonth))
        },
            date.year,
            date.monthValue - 1, // DatePicker months are zero-indexed
            date.dayOfMonth
        )

        // startOfDayEpoch is scaled by 1000 because DatePicker.minDate is in milliseconds; days
        // before minDate cannot be picked.
        minDate?.let { dlg.datePicker.minDate = it.startOfDayEpoch() * 1000 }

        // 7 becomes 1, every other value is shifted up by one
        dlg.datePicker.firstDayOfWeek = context.getWeekStart().value % 7 + 1

        tmpDialog = dlg

        return dlg
    }

    private fun buildDatePicker(date: LocalDate, minDate: LocalDate?, selected: (LocalDate) -> Unit): DialogFragment {
        val tz = ZoneId.of("UTC")

        // The calendar can be scrolled two years either side of the given date; with minDate set,
        // only that day and later can be picked.
        val granularity = CalendarConstraints.Builder()
        granularity.setEnd(date.plusYears(2L).startOfDayEpoch(tz) * 1000)
        granularity.setStart(date.minusYears(2L).startOfDayEpoch(tz) * 1000)

        minDate?.also {
            granularity.setValidator(DateValidatorPointForward.from(it.startOfDayEpoch(tz) * 1000))
        }
        val dateConstraints = granularity.build()

        val datePickerBuilder = MaterialDatePicker.Builder.datePicker()
        datePickerBuilder.setCalendarConstraints(dateConstraints)
        datePickerBuilder.setSelection(date.startOfDayEpoch(tz) * 1000)
        datePickerBuilder.setTheme(R.style.MaterialDatePickerTheme)
        datePickerBuilder.setTitleText("")
        val picker = datePickerBuilder.build()

        picker.addOnPositiveButtonClickListener {
            // The picked value is UTC midnight in milliseconds; dividing by 1000 and reading it in
            // UTC gives back the same calendar day.
            selected((it / 1000).localDateFromInstant(tz))
        }

        return picker
    }

    fun showDatePicker(fragment: Fragment, date: LocalDate, minDate: LocalDate? = null, selected: (LocalDate) -> Unit) {
        val fragmentManager = fragment.parentFragmentManager
        buildDatePicker(date, minDate, selected).show(fragmentManager, "date_picker")
    }

    fun showDateRangePicker(fragment: Fragment, range: Pair<LocalDate, LocalDate>, limits: Pair<LocalDate, LocalDate>, onSelected: (Pair<LocalDate, LocalDate>) -> Unit) {
        val tz = ZoneId.of("UTC")

        // Limit range is start inclusive, end exclusive
        val minDate = limits.first.startOfDayEpoch(tz) * 1000
        // For limits from day A to day B, maxDate is midnight of the day after B, so DateRange
        // accepts B and rejects the day after it.
        val maxDate = limits.second.plusDays(1).startOfDayEpoch(tz) * 1000

        val granularity = CalendarConstraints.Builder()
        granularity.setStart(minDate)
        granularity.setEnd(maxDate)

        granularity.setValidator(DateRange(minDate, maxDate))
        val constraints = granularity.build()

        val builder = MaterialDatePicker.Builder.dateRangePicker()
        builder.setCalendarConstraints(constraints)
        builder.setSelection(CorePair<Long, Long>(range.first.startOfDayEpoch(tz) * 1000, range.second.startOfDayEpoch(tz) * 1000))
        builder.setTheme(R.style.MaterialDatePickerFullScreenTheme)
        builder.setTitleText("")
        val picker = builder.build()

        // If either end of the selection is missing, onSelected is not called.
        picker.addOnPositiveButtonClickListener {
            val startDate = it.first?.let { ts -> (ts / 1000).localDateFromInstant(tz) }
            val endDate = it.second?.let { ts -> (ts / 1000).localDateFromInstant(tz) }
            if (startDate != null && endDate != null) {
                onSelected(startDate to endDate)
            }
        }

        picker.show(fragment.parentFragmentManager, "date_range")
    }

    fun showDatePickerWithButton(context: Context, date: LocalDate, minDate: LocalDate?, extraCta: String, onExtraCta: (DatePickerDialog) -> Unit, selected: (LocalDate) -> Unit) {
        val dlg = buildDialog(context, date, minDate, selected)

        // The listener checks the clicked button id against the neutral button, and onExtraCta
        // receives the dialog itself.
        dlg.setButton(DialogInterface.BUTTON_NEUTRAL, extraCta) { _, btn ->
            if (btn == DialogInterface.BUTTON_NEUTRAL) {
                onExtraCta(dlg)
            }
        }

        dlg.show()
    }
}
