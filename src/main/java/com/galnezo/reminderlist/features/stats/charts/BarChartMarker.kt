/*
 * Draws the pop-up over a highlighted entry: a date label built from the LocalDate in the entry's
 * data, above the entry's y value. The mode picks whether the date label shows one day, a
 * seven-day span or a month.
 */
package com.galnezo.reminderlist.features.stats.charts

import android.content.Context
import android.widget.TextView
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.features.stats.details.ChartPeriod
import com.galnezo.reminderlist.util.DateFormatter
import app.theme.DimensHelper
import org.threeten.bp.LocalDate

class BarChartMarker(context: Context) :
    MarkerView(context, R.layout.simple_bar_chart_marker_layout) {

    private val markerText: TextView = findViewById(R.id.marker_text)
    private val markerSubtext: TextView = findViewById(R.id.marker_subtext)
    private val offsetX: Float = DimensHelper.dpToPx(context, 48).toFloat()
    private val offsetY: Float = DimensHelper.dpToPx(context, 24).toFloat()

    /**
     * Read on every refresh; CombinedChartCard.updateData copies its aggregation here.
     */
    var mode: ChartPeriod = ChartPeriod.DAILY

    init {
        setOffset(-offsetY, -offsetX)
    }

    override fun refreshContent(e: Entry?, highlight: Highlight?) {
        val data = e?.data as? LocalDate
        if (e != null && data != null) {
            val df = DateFormatter.getInstance()
            val text = when (mode) {
                ChartPeriod.DAILY ->
                    df.formatMonthDay(data)

                ChartPeriod.WEEKLY -> {
                    // Adds 6, not 7, so both ends are inclusive: a week starting on its first day
                    // ends on its seventh.
                    val end = data.plusDays(6)
                    "${df.formatMonthDay(data)} - ${df.formatMonthDay(end)}"
                }

                ChartPeriod.MONTHLY ->
                    df.formatShortMonthYear(data)
            }

            markerText.text = text
            // Truncates, so a y of 3.9 shows as 3.
            markerSubtext.text = e.y.toInt().toString()
        } else {
            markerText.text = ""
        }
        // Called after the texts change because MarkerView measures and lays itself out here,
        // sizing the pop-up to the new text.
        super.refreshContent(e, highlight)
    }

}
