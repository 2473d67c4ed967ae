/*
 * Wraps the pie chart inside a stats card: styling is applied once on construction. setData swaps
 * in a new data set built from the entries and their colours, then invalidates so the new slices
 * are drawn.
 */
package com.galnezo.reminderlist.features.stats.charts

import android.view.ViewGroup
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieEntry
import com.galnezo.reminderlist.R

class PieChartCard(container: ViewGroup) : SimpleChartCardBase(container) {

    private val chart: PieChart = container.findViewById(R.id.chart)

    init {
        PieChartStyler.style(context, chart)
    }

    fun setData(entries: List<PieEntry>, colors: List<Int>) {
        val dataSet = ChartDataFactory.pieDataSet(context, entries, colors)
        val data = PieData(dataSet)
        chart.data = data
        chart.invalidate()
    }
}
