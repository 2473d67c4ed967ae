// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served by the registry): only the
// members that the app calls, written from its callers.
package com.github.mikephil.charting.data

/**
 * The entries of one series, its label and the colours it is drawn in (setting color sets a
 * single colour for all entries).
 */
open class DataSet<T : Entry>(val values: List<T>, val label: String?) {
    var colors: List<Int> = emptyList()

    var color: Int
        get() = colors.firstOrNull() ?: 0
        set(value) { colors = listOf(value) }
}

class BarDataSet(values: List<BarEntry>, label: String?) : DataSet<BarEntry>(values, label)

class LineDataSet(values: List<Entry>, label: String?) : DataSet<Entry>(values, label)

class PieDataSet(values: List<PieEntry>, label: String?) : DataSet<PieEntry>(values, label)
