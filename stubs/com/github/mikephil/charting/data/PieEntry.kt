// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served by the registry): only the
// members that the app calls, written from its callers.
package com.github.mikephil.charting.data

/**
 * One slice of a pie chart: its value (kept as y), its label and the object it stands for.
 */
open class PieEntry(value: Float, val label: String?, data: Any?) : Entry(0f, value, data) {
    val value: Float get() = y
}
