// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served by the registry): only the
// members that the app calls, written from its callers.
package com.github.mikephil.charting.components

import com.github.mikephil.charting.formatter.ValueFormatter

/**
 * The description text of a chart.
 */
class Description {
    var text: String = ""
}

/**
 * The legend of a chart.
 */
class Legend {
    var isEnabled: Boolean = true
}

/**
 * The x axis of a chart: the colour of its labels and how a value turns into a label.
 */
class XAxis {
    var textColor: Int = 0
    var valueFormatter: ValueFormatter? = null
}
