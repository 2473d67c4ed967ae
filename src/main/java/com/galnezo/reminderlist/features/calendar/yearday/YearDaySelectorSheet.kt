/*
 * Shows the year-day picker in a sheet built from a layout and passes the chosen dates to
 * onSelected. This happens when the done button is tapped and again when the sheet is cancelled.
 */
package com.galnezo.reminderlist.features.calendar.yearday

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.widgets.BottomSheetFactory

object YearDaySelectorSheet {

    fun show(
            context: Context,
            selected: Set<YearDay>,
            onSelected: (Set<YearDay>) -> Unit
    ) {
        val sheet =
                BottomSheetFactory.create(context, R.layout.year_day_selector_sheet_layout)
                        .apply {
                            findViewById<LinearLayout>(R.id.bottomsheet_container)?.weightSum = 1f
                        }
        // If this container is missing, no selector is built and onSelected is never called.
        sheet.findViewById<ViewGroup>(R.id.year_day_component_container)
                ?.let { container ->
                    YearDaySelector(context, container, selected).apply {
                        sheet.findViewById<View>(R.id.done_cta)?.setOnClickListener {
                            onSelected(getSelectedYearDays())
                            sheet.dismiss()
                        }
                        // A cancelled sheet still reports the current choice, so closing it
                        // without tapping done keeps the edits.
                        sheet.setOnCancelListener { onSelected(getSelectedYearDays()) }
                    }
                }
        sheet.show()
    }
}
