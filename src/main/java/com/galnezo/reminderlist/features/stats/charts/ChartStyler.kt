package com.galnezo.reminderlist.features.stats.charts

import android.content.Context
import app.theme.resolveColor
import com.galnezo.reminderlist.R
import com.github.mikephil.charting.charts.CombinedChart

object ChartStyler {

    /**
     * No description or legend; the x labels take the theme's secondary text colour.
     */
    fun styleCombinedChart(context: Context, chart: CombinedChart) {
        chart.description = null
        chart.legend.isEnabled = false
        chart.xAxis.textColor = context.resolveColor(R.attr.secondaryTextColor)
    }
}
