// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served by the registry): only the
// members that the app calls, written from its callers.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.IMarker
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.PieData

/**
 * A chart view: it holds its data, description, legend and marker (this stand-in draws nothing).
 */
abstract class Chart<T>(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var data: T? = null
    var description: Description? = Description()
    val legend: Legend = Legend()
    var marker: IMarker? = null

    /**
     * Animates the values in along the y axis over the given time; here it redraws at once.
     */
    fun animateY(durationMillis: Int) {
        invalidate()
    }
}

/**
 * Bars and lines drawn on the same axes.
 */
class CombinedChart(context: Context, attrs: AttributeSet?) : Chart<CombinedData>(context, attrs) {
    val xAxis: XAxis = XAxis()
}

/**
 * A pie chart with a hole and a text in its centre.
 */
class PieChart(context: Context, attrs: AttributeSet?) : Chart<PieData>(context, attrs) {
    var holeColor: Int = 0
    var centerText: CharSequence? = null
    var centerTextColor: Int = 0
    var centerTextSize: Float = 12f
    var centerTextTypeface: Typeface? = null
    var entryLabelColor: Int = 0
    var entryLabelTextSize: Float = 13f
}
