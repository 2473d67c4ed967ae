// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served by the registry): only the
// members that the app calls, written from its callers.
package com.github.mikephil.charting.data

/**
 * The bar series of a chart; barWidth is the share of one x unit a bar covers.
 */
class BarData(vararg dataSets: BarDataSet) {
    val dataSets: List<BarDataSet> = dataSets.toList()
    var barWidth: Float = 0.85f
}

/**
 * The line series of a chart.
 */
class LineData(vararg dataSets: LineDataSet) {
    val dataSets: List<LineDataSet> = dataSets.toList()
}

/**
 * The one series of a pie chart.
 */
class PieData(val dataSet: PieDataSet)

/**
 * Bar and line data drawn together on the same axes.
 */
class CombinedData {
    var barData: BarData? = null
        private set
    var lineData: LineData? = null
        private set

    fun setData(data: BarData) {
        barData = data
    }

    fun setData(data: LineData) {
        lineData = data
    }
}
