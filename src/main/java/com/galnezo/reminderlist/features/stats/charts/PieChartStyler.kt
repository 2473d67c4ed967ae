/*
 * Applies the theme's colours and fixed text sizes to a pie chart. Colours are resolved from theme
 * attributes on each call, so styling with another context picks up that context's theme.
 */
package com.galnezo.reminderlist.features.stats.charts

import android.content.Context
import android.graphics.Typeface
import com.github.mikephil.charting.charts.PieChart
import com.galnezo.reminderlist.R
import app.theme.ColorResolver

object PieChartStyler {
    fun style(context: Context, chart: PieChart) {
        val textColor = ColorResolver.resolveColor(context, R.attr.primaryTextColor)
        val bgColor = ColorResolver.resolveColor(context, R.attr.backgroundSecondaryColor)

        chart.description = null
        chart.holeColor = bgColor
        chart.centerTextColor = textColor
        chart.centerTextSize = 18f
        chart.centerTextTypeface = Typeface.DEFAULT_BOLD

        chart.entryLabelColor = textColor
        chart.entryLabelTextSize = 12f

        // With the legend off, the entry labels styled above are what name each slice.
        chart.legend.isEnabled = false
    }
}
