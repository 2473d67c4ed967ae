/*
 * Draws a filled bullet in a paragraph's leading margin and adds vertical space around the
 * paragraph. The margin is the bullet's diameter plus the horizontal padding. The bullet is drawn
 * once, on the span's first line, and only the span's first and last lines grow taller.
 */
package com.galnezo.reminderlist.widgets

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Paint.FontMetricsInt
import android.text.Layout
import android.text.Spanned
import android.text.style.LeadingMarginSpan
import android.text.style.LineHeightSpan

/**
 * A round bullet of [color] before the paragraph, [horizontalPadding] pixels from the text, and
 * [verticalPadding] pixels of space above and below the paragraph.
 */
class BulletSpan(
    private val verticalPadding: Int,
    private val horizontalPadding: Int,
    private val color: Int,
) : LeadingMarginSpan, LineHeightSpan {

    /**
     * Worked example: a padding of 16 gives radius 4, a diameter of 8 and a leading margin of 24.
     */
    private val radius = horizontalPadding / 4f

    override fun getLeadingMargin(first: Boolean): Int = (2 * radius + horizontalPadding).toInt()

    override fun drawLeadingMargin(
        canvas: Canvas, paint: Paint, x: Int, dir: Int, top: Int, baseline: Int, bottom: Int,
        text: CharSequence, start: Int, end: Int, first: Boolean, layout: Layout?
    ) {
        // Only the line where this span starts gets the bullet; the margin stays blank on every
        // other line.
        if (!first || (text as Spanned).getSpanStart(this) != start) return
        // The paint is also used for the text, so its style and colour are put back after the
        // circle.
        val oldStyle = paint.style
        val oldColor = paint.color
        paint.style = Paint.Style.FILL
        paint.color = color
        // Ascent is negative, so the centre sits half the ascent above the baseline.
        val centerY = (baseline + paint.fontMetrics.ascent / 2f)
        // dir is -1 for right-to-left, so the centre lies radius pixels from x on the side the
        // text runs and the circle touches x.
        canvas.drawCircle(x + dir * radius, centerY, radius, paint)
        paint.style = oldStyle
        paint.color = oldColor
    }

    override fun chooseHeight(text: CharSequence, start: Int, end: Int, spanstartv: Int, lineHeight: Int, fm: FontMetricsInt) {
        val spanned = text as Spanned
        if (start == spanned.getSpanStart(this)) {
            // Subtracting raises top and ascent, adding space above the span's first line only.
            fm.top -= verticalPadding
            fm.ascent -= verticalPadding
        }
        // Using >= means the span's last line, whose end may reach past the span end, gets the
        // space below.
        if (end >= spanned.getSpanEnd(this)) {
            fm.bottom += verticalPadding
            fm.descent += verticalPadding
        }
    }
}
