// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served by the registry): only the
// members that the app calls, written from its callers.
package com.github.mikephil.charting.highlight

/**
 * The highlighted value of a chart: the x and y it sits at.
 */
class Highlight(val x: Float, val y: Float)
