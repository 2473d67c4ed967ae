/*
 * Shows bar and line series on one combined chart, with the sum of the bar values as a total.
 * updateData rebuilds both data sets on each call, relabels the x axis and redraws. It then passes
 * the aggregation to the bar marker so its pop-up matches the period.
 */
package com.galnezo.reminderlist.features.stats.charts

import android.view.ViewGroup
import android.widget.TextView
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.features.stats.details.ChartPeriod
import app.theme.show

open class CombinedChartCard(container: ViewGroup) : SimpleChartCardBase(container) {

    protected val chart: CombinedChart = container.findViewById(R.id.chart)
    private val totalText: TextView = container.findViewById(R.id.chart_total)

    init {
        ChartStyler.styleCombinedChart(context, chart)
        chart.marker = BarChartMarker(context)
    }

    fun updateData(
        barEntries: List<BarEntry>,
        lineEntries: List<Entry>,
        formattedX: List<String>,
        aggregation: ChartPeriod,
        animate: Boolean = false
    ) {
        val barSet = ChartDataFactory.barDataSet(context, barEntries)
        val lineSet = ChartDataFactory.lineDataSet(context, lineEntries)

        // Each bar value is truncated before summing, so bars of 1.6 and 2.6 total 3, not 4.
        val totalSum = barEntries.sumOf { it.y.toInt() }
        totalText.show(visible = true)
        totalText.text = totalSum.toString()

        val barData = BarData(barSet).apply { barWidth = 0.5f }
        val lineData = LineData(lineSet)
        val combinedData = CombinedData().apply {
            setData(barData)
            setData(lineData)
        }

        chart.data = combinedData
        // IndexAxisValueFormatter labels x value i with formattedX[i], so entry x values are
        // expected to be indices into that list.
        chart.xAxis.valueFormatter = IndexAxisValueFormatter(formattedX)

        // animateY redraws the chart itself; otherwise invalidate is needed to show the new data.
        if (animate) chart.animateY(400) else chart.invalidate()

        (chart.marker as? BarChartMarker)?.mode = aggregation
    }
}
