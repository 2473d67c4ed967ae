/*
 * Shows one date as full-date and weekday text, with back and forward buttons that report the
 * neighbouring day as a DATE_SWITCHER selection. A tap does not change the displayed date itself:
 * it only invokes onDateSwitched, and the text changes only when setDate is called.
 */
package com.galnezo.reminderlist.features.calendar

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.features.calendar.CalendarEventSource.DATE_SWITCHER
import com.galnezo.reminderlist.util.DateFormatter
import org.threeten.bp.LocalDate

class DateHeader @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        LinearLayout(context, attrs, defStyleAttr) {

    private lateinit var dateView: TextView
    private val formatter = DateFormatter.getInstance()
    private var date: LocalDate? = null
    var onDateSwitched: ((DateSelection) -> Unit)? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Both prev buttons step one day back and both next buttons step one day forward, through
        // the two helpers below.
        findViewById<View>(R.id.date_prev).setOnClickListener {
            selectNextDate()
        }
        findViewById<View>(R.id.extra_prev).setOnClickListener {
            selectNextDate()
        }
        findViewById<View>(R.id.date_next).setOnClickListener {
            selectPreviousDate()
        }
        findViewById<View>(R.id.extra_next).setOnClickListener {
            selectPreviousDate()
        }
        dateView = findViewById<TextView>(R.id.date_title)
    }

    private fun selectPreviousDate() {
        // Before the first setDate, date is null and taps report nothing.
        date?.plusDays(1L)?.let { d ->
            onDateSwitched?.invoke(DateSelection(
                d,
                DATE_SWITCHER
            ))
        }
    }

    private fun selectNextDate() {
        date?.minusDays(1L)?.let { d ->
            onDateSwitched?.invoke(DateSelection(
                d,
                DATE_SWITCHER
            ))
        }
    }

    @SuppressLint("SetTextI18n")
    fun setDate(date: LocalDate) {
        this.date = date
        // Joins the full-date and weekday texts with an en dash, for example a date text, then a
        // spaced dash, then its weekday.
        dateView.text = "${formatter.formatFullDate(date)} \u2013 ${formatter.formatFullWeekday(date)}"
    }
}
