// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served by the registry): only the
// members that the app calls, written from its callers.
package com.github.mikephil.charting.components

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight

/**
 * What a chart shows over a highlighted value.
 */
interface IMarker {
    fun refreshContent(e: Entry?, highlight: Highlight?)
}

/**
 * A marker drawn from a layout, which is inflated into this view; the offset moves it from the
 * highlighted point.
 */
open class MarkerView(context: Context, layoutResource: Int) : RelativeLayout(context), IMarker {
    private var offsetX: Float = 0f
    private var offsetY: Float = 0f

    init {
        LayoutInflater.from(context).inflate(layoutResource, this)
    }

    fun setOffset(offsetX: Float, offsetY: Float) {
        this.offsetX = offsetX
        this.offsetY = offsetY
    }

    /**
     * Measures and lays the marker out again for its new content.
     */
    override fun refreshContent(e: Entry?, highlight: Highlight?) {
        measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        layout(0, 0, measuredWidth, measuredHeight)
    }
}
