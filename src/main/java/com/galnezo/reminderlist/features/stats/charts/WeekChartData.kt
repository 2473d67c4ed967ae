package com.galnezo.reminderlist.features.stats.charts

import app.theme.SnackbarMessage
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import org.threeten.bp.LocalDate

/**
 * One week of a chart, from [start] to [end] inclusive: a bar per day (x 0 to 6, y the count, data
 * the day), the points of the line over them, the day labels and the chart's label.
 */
data class WeekChartData(
    val bars: List<BarEntry>,
    val line: List<Entry>,
    val labels: List<String>,
    val label: SnackbarMessage,
    val start: LocalDate,
    val end: LocalDate
)
