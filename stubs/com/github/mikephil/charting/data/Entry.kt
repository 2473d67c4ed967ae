// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served by the registry): only the
// members that the app calls, written from its callers.
package com.github.mikephil.charting.data

/**
 * One point of a chart: its x and y values and the object it stands for.
 */
open class Entry(x: Float, y: Float, data: Any?) {
    var x: Float = x
    var y: Float = y
    var data: Any? = data
}
