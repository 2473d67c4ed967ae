/*
 * Shows a run of consecutive days as a single NumberPicker whose values are day offsets from a
 * start date, each labelled with relative date text. setDateRange fills the picker, and
 * getSelectedDate maps the current offset back to a date.
 */
package com.galnezo.reminderlist.widgets.pickers

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.NumberPicker
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.util.DateFormatter
import com.galnezo.reminderlist.util.daysBetween
import org.threeten.bp.LocalDate

class EasyDatePicker @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    private val datePicker: NumberPicker
    private var selectedStartDate: LocalDate? = null
   private val dateFormatter = DateFormatter.create(context)

    init {
        orientation = HORIZONTAL

        LayoutInflater.from(context).inflate(R.layout.easy_date_picker_layout, this, true)

        datePicker = findViewById(R.id.date_picker)
        applyTextColor(datePicker)
    }

    private fun formatDate(date: LocalDate) = dateFormatter.formatRelativeDate(context, date)

    fun setDateRange(startDate: LocalDate, selectedDate: LocalDate, count: Int) {
        datePicker.minValue = 0
        datePicker.maxValue = count - 1

        selectedStartDate = startDate
        // The offset is taken with daysBetween against startDate, in the same way as endDate's
        // below; an offset outside 0 to count - 1 leaves the picker's current value unchanged.
        val selectedOffset = selectedDate.daysBetween(startDate)
        if (selectedOffset in 0..datePicker.maxValue.toLong()) {
            datePicker.value = selectedOffset.toInt()
        }

        val endDate = startDate.plusDays(count - 1L)
        datePicker.wrapSelectorWheel = false
        // With count 32, endDate is startDate plus 31 days, which gives 32 labels for values 0 to
        // 31.
        datePicker.displayedValues = (0L..endDate.daysBetween(startDate)).map { formatDate(startDate.plusDays(it)) }.toTypedArray<String>()
    }

    /**
     * Returns null until setDateRange has stored a start date.
     */
    fun getSelectedDate() = selectedStartDate?.plusDays(datePicker.value.toLong())
}
