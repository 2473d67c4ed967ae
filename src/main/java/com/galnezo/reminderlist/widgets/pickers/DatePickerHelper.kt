package com.galnezo.reminderlist.widgets.pickers

import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import androidx.fragment.app.Fragment
import androidx.fragment.app.c
import com.google.android.material.datepicker.a
import com.google.android.material.datepicker.g_2
import com.google.android.material.datepicker.j_2
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.features.settings.themes.ThemeHelper
import com.galnezo.reminderlist.features.timeline.startOfDayEpoch
import com.galnezo.reminderlist.util.getWeekStart
import com.galnezo.reminderlist.util.localDateFromInstant
import f.g.l.e
import k.b.a.f_2
import k.b.a.q

object DatePickerHelper {
    private fun buildDialog(context: Context, date: f_2, minDate: f_2?, selected: (f_2) -> Unit): DatePickerDialog {
        // Reference to the dialog, so that the date-set callback can dismiss it.
        var tmpDialog: DatePickerDialog? = null

        val dlg = DatePickerDialog(context, ThemeHelper.getPickerTheme(context), { _, year, month, dayOfMonth ->
            tmpDialog?.dismiss()
            // Cleared after dismissing so a repeated callback does not dismiss a second time.
            tmpDialog = null

            // DatePicker months are zero-indexed
            selected(f_2.e0(year, month + 1, dayOfMonth))
        },
            date.S(),
            date.Q() - 1, // DatePicker months are zero-indexed
            date.M()
        )

        // DatePicker.minDate is in milliseconds, so the epoch seconds are scaled by 1000.
        minDate?.let { dlg.datePicker.minDate = it.startOfDayEpoch() * 1000 }

        // 7 becomes 1, every other value is shifted up by one
        dlg.datePicker.firstDayOfWeek = context.getWeekStart().value % 7 + 1

        // Assigned after construction, because the callback lambda is created before dlg exists.
        tmpDialog = dlg

        return dlg
    }

    private fun buildDatePicker(date: f_2, minDate: f_2?, selected: (f_2) -> Unit): c {
        // MaterialDatePicker works in UTC-midnight milliseconds, so every conversion uses UTC; a
        // local zone could shift the chosen day.
        val tz = q.w("UTC")

        val granularity = a.b()
        granularity.b(date.m0(2L).startOfDayEpoch(tz) * 1000)
        granularity.d(date.a0(2L).startOfDayEpoch(tz) * 1000)

        minDate?.also {
            granularity.e(g_2.a(it.startOfDayEpoch(tz) * 1000))
        }
        val dateConstraints = granularity.a()

        val datePickerBuilder = j_2.e.c()
        datePickerBuilder.e(dateConstraints)
        datePickerBuilder.f(date.startOfDayEpoch(tz) * 1000)
        datePickerBuilder.g(R.style.MaterialDatePickerTheme)
        datePickerBuilder.h("")
        val picker = datePickerBuilder.a()

        // The selection arrives in milliseconds and is converted back through UTC, matching how
        // the dates were sent in.
        picker.R1 {
            selected(localDateFromInstant(it / 1000, tz))
        }

        return picker
    }

    fun showDatePicker(fragment: Fragment, date: f_2, minDate: f_2? = null, selected: (f_2) -> Unit) {
        val fragmentManager = fragment.s()
        buildDatePicker(date, minDate, selected).I1(fragmentManager, "date_picker")
    }

    fun showDateRangePicker(fragment: Fragment, range: Pair<f_2, f_2>, limits: Pair<f_2, f_2>, onSelected: (Pair<f_2, f_2>) -> Unit) {
        val tz = q.w("UTC")

        // Limit range is start inclusive, end exclusive
        val minDate = limits.first.startOfDayEpoch(tz) * 1000
        val maxDate = limits.second.j0(1).startOfDayEpoch(tz) * 1000

        val granularity = a.b()
        granularity.d(minDate)
        granularity.b(maxDate)

        // Days in [minDate, maxDate) can be chosen, which matches the exclusive end above.
        granularity.e(DateRange(minDate, maxDate))
        val constraints = granularity.a()

        val builder = j_2.e.d()
        builder.e(constraints)
        // Both ends of the initial range use the same UTC start-of-day conversion as the limits.
        builder.f(e<Long, Long>(range.first.startOfDayEpoch(tz) * 1000, range.second.startOfDayEpoch(tz) * 1000))
        builder.g(R.style.MaterialDatePickerFullScreenTheme)
        builder.h("")
        val picker = builder.a()

        picker.R1 {
            val startDate = it.a?.let { ts -> localDateFromInstant(ts / 1000, tz) }
            val endDate = it.b?.let { ts -> localDateFromInstant(ts / 1000, tz) }
            // Nothing is reported until both ends of the range are chosen.
            if (startDate != null && endDate != null) {
                onSelected(startDate to endDate)
            }
        }

        picker.I1(fragment.s(), "date_range")
    }

    fun showDatePickerWithButton(context: Context, date: f_2, minDate: f_2?, extraCta: String, onExtraCta: (DatePickerDialog) -> Unit, selected: (f_2) -> Unit) {
        val dlg = buildDialog(context, date, minDate, selected)

        // onExtraCta receives the dialog itself so the caller can act on it.
        dlg.setButton(DialogInterface.BUTTON_NEUTRAL, extraCta) { _, btn ->
            if (btn == DialogInterface.BUTTON_NEUTRAL) {
                onExtraCta(dlg)
            }
        }

        // Shown only after the neutral button is set, so the button is part of the dialog when it
        // is laid out.
        dlg.show()
    }
}
