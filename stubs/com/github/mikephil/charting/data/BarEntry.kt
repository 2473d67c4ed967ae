// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served by the registry): only the
// members that the app calls, written from its callers.
package com.github.mikephil.charting.data

/**
 * One bar of a bar chart.
 */
open class BarEntry(x: Float, y: Float, data: Any?) : Entry(x, y, data)
