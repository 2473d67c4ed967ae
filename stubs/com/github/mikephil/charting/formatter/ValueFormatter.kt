// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served by the registry): only the
// members that the app calls, written from its callers.
package com.github.mikephil.charting.formatter

/**
 * Turns an axis value into the text drawn for it; by default the value itself.
 */
abstract class ValueFormatter {
    open fun getFormattedValue(value: Float): String = value.toString()
}

/**
 * Reads an axis value as an index into values; a value outside them gives "".
 */
open class IndexAxisValueFormatter(values: Collection<String>) : ValueFormatter() {
    val values: List<String> = values.toList()

    override fun getFormattedValue(value: Float): String =
        values.getOrNull(Math.round(value)) ?: ""
}
