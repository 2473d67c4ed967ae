/*
 * Draws a rounded track across the whole view and, over it, a rounded fill whose length is a share
 * of the width. The setters store their value and invalidate, and onDraw reads both on every pass.
 */
package com.galnezo.reminderlist.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.graphics.ColorUtils

/**
 * A flat bar filled from the start to [setProgress] percent in the progress colour, over a faint
 * track of the same colour.
 */
class RectangleProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()
    private var progress = 0

    init {
        setProgressColor(Color.GRAY)
    }

    /**
     * Percent, kept within 0..100.
     */
    fun setProgress(progress: Int) {
        this.progress = progress.coerceIn(0, 100)
        invalidate()
    }

    fun setProgressColor(color: Int) {
        progressPaint.color = color
        // The track is the same colour at alpha 48 of 255, so it reads as a faint version of the
        // fill.
        trackPaint.color = ColorUtils.setAlphaComponent(color, 48)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val radius = height / 2f
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(rect, radius, radius, trackPaint)
        // A width of 200 at progress 30 gives 60 px; at 0 only the track is drawn.
        val filled = width * progress / 100f
        if (filled <= 0f) return
        // In right-to-left layouts the fill grows from the right edge instead.
        if (layoutDirection == LAYOUT_DIRECTION_RTL) rect.set(width - filled, 0f, width.toFloat(), height.toFloat())
        else rect.set(0f, 0f, filled, height.toFloat())
        canvas.drawRoundRect(rect, radius, radius, progressPaint)
    }
}
