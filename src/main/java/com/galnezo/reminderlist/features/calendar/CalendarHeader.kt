/*
 * Shows a row of seven cells for one week, each showing either a day-of-month number or a narrow
 * weekday name depending on the mode. The cells are created in onFinishInflate, filled by
 * setItems, and rebound by refreshViews whenever the items, the mode or the selected date change.
 * In DATE mode the cells highlight today and the selected date, and a tap reports that cell's date
 * to the registered callback, tagged COLLAPSED_CALENDAR. In DAY mode taps are ignored and nothing
 * is highlighted.
 */
package com.galnezo.reminderlist.features.calendar

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.features.calendar.CalendarEventSource.COLLAPSED_CALENDAR
import com.galnezo.reminderlist.util.DateFormatter
import com.galnezo.reminderlist.util.getLocale
import com.galnezo.reminderlist.util.narrowDisplayName
import com.galnezo.reminderlist.util.rtl
import com.galnezo.reminderlist.widgets.calendar.DateCellHolder
import org.threeten.bp.LocalDate
import kotlin.math.min

class CalendarHeader(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    /**
     * Captured once at construction, so the today highlight stays on this date if the view
     * outlives midnight.
     */
    private val today = LocalDate.now()
    private val formatter = DateFormatter.getInstance()
    private var selectedDate = today
    private var mode = HeaderMode.DATE
    private var dateViews: List<DateCellHolder> = listOf()
    private val isRtl = rtl
    private var dateSelectionCallback: ((DateSelection) -> Unit)? = null

    enum class HeaderMode { DAY, DATE }

    init {
        setOrientation(
            if (isRtl) {
                HORIZONTAL
            } else {
                HORIZONTAL
            }
        )
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Seven cells, one per weekday; a setItems call made before this point finds an empty list
        // and fills nothing.
        dateViews = (0..6).map { createDateView() }
        dateViews.forEach { cell ->
            cell.view.setOnClickListener {
                if (mode == HeaderMode.DATE) {
                    // A cell that never received a date has a null selectedDate and reports
                    // nothing.
                    cell.selectedDate?.let { date -> dateSelectionCallback?.invoke(
                        DateSelection(
                            date,
                            COLLAPSED_CALENDAR
                        )
                    ) }
                }
            }
        }
    }

    fun setCallback(dateSelectionCallback: (DateSelection)->Unit) {
        this.dateSelectionCallback = dateSelectionCallback
    }

    private fun createDateView(): DateCellHolder {
        return DateCellHolder(LayoutInflater.from(context).inflate(R.layout.calendar_date_item_layout, this, false)
            .also {
                addView(it, createItemParams())
            })
    }

    private fun createItemParams(): LayoutParams {
        // Zero size along the layout axis plus weight 1 splits the available space equally across
        // the seven cells.
        val params = if (orientation == VERTICAL)
            LayoutParams(LayoutParams.MATCH_PARENT, 0)
        else
            LayoutParams(0, LayoutParams.MATCH_PARENT)
        params.weight = 1f
        return params
    }

    fun setItems(items: List<LocalDate>) {
        // Dates beyond the seventh are dropped, and with fewer than seven dates the remaining
        // cells keep their earlier dates.
        for (i in 0 until min(dateViews.size, items.size)) {
            dateViews[i].selectedDate = items[i]
        }
        refreshViews()
    }

    fun setMode(mode: HeaderMode) {
        this.mode = mode
        refreshViews()
    }

    fun setSelectedDate(date: LocalDate) {
        selectedDate = date
        refreshViews()
    }

    private fun refreshViews() {
        // Cells without a date are skipped, so they keep whatever they last displayed.
        dateViews.forEach { dateView ->
            dateView.selectedDate?.let { date ->
                dateView.bind(
                    formatDate(date),
                    mode == HeaderMode.DATE && date == today,
                    mode == HeaderMode.DATE && date == selectedDate
                )
            }
        }
    }

    private fun formatDate(date: LocalDate): String {
        return when (mode) {
            HeaderMode.DATE -> formatter.formatDayOfMonth(date)
            // The label comes from narrowDisplayName of the date's day of week in the context locale.
            HeaderMode.DAY -> date.dayOfWeek.narrowDisplayName(context.getLocale())
        }
    }
}
