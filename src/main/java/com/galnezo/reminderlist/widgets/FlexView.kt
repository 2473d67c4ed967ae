/*
 * A wrapping row layout. onMeasure and onLayout apply the same row-breaking rule to the children
 * that are not gone. onMeasure adds up each row's tallest child for the height and takes the
 * widest row for the width. onLayout groups the children into rows again, then places each row
 * below the one before, mirroring horizontal positions for right-to-left. Children need
 * MarginLayoutParams, which the layout-param overrides supply.
 */
package com.galnezo.reminderlist.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import kotlin.math.max

/**
 * Lays its children out in rows, start to end, and starts a new row when the next child does not
 * fit. The children of a row are centred vertically; gone children take no room.
 */
open class FlexView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    fun addItem(view: View) {
        addView(view)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        // UNSPECIFIED means no limit, so every child fits on one row.
        val maxWidth = if (widthMode == MeasureSpec.UNSPECIFIED) Int.MAX_VALUE
        else MeasureSpec.getSize(widthMeasureSpec) - paddingStart - paddingEnd

        var rowWidth = 0
        var rowHeight = 0
        var widest = 0
        var height = 0
        for (child in visibleChildren()) {
            // With widthUsed 0, each child is measured as if it were alone in the row.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
            val lp = child.layoutParams as MarginLayoutParams
            val childWidth = child.measuredWidth + lp.marginStart + lp.marginEnd
            val childHeight = child.measuredHeight + lp.topMargin + lp.bottomMargin
            // rowWidth > 0 keeps a child wider than maxWidth on a row of its own instead of
            // leaving an empty row. Example: maxWidth 100 and widths 60, 50, 30 give rows [60] and
            // [50, 30].
            if (rowWidth > 0 && rowWidth + childWidth > maxWidth) {
                widest = max(widest, rowWidth)
                height += rowHeight
                rowWidth = 0
                rowHeight = 0
            }
            rowWidth += childWidth
            rowHeight = max(rowHeight, childHeight)
        }
        // The loop never closes the last row, so it is added here.
        widest = max(widest, rowWidth)
        height += rowHeight

        // resolveSize keeps the result within an AT_MOST or EXACTLY spec.
        setMeasuredDimension(
            resolveSize(widest + paddingStart + paddingEnd, widthMeasureSpec),
            resolveSize(height + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // The width comes from the bounds passed to layout, not from the measure spec.
        val maxWidth = r - l - paddingStart - paddingEnd
        val rtl = layoutDirection == LAYOUT_DIRECTION_RTL
        var row = mutableListOf<View>()
        var rowWidth = 0
        var top = paddingTop
        val rows = mutableListOf<List<View>>()
        for (child in visibleChildren()) {
            val lp = child.layoutParams as MarginLayoutParams
            val childWidth = child.measuredWidth + lp.marginStart + lp.marginEnd
            // Breaks as onMeasure does, with row.isNotEmpty() in place of rowWidth > 0.
            if (row.isNotEmpty() && rowWidth + childWidth > maxWidth) {
                rows.add(row)
                row = mutableListOf()
                rowWidth = 0
            }
            row.add(child)
            rowWidth += childWidth
        }
        if (row.isNotEmpty()) rows.add(row)

        for (children in rows) {
            // Every row in rows holds at least one child, so maxOf never gets an empty list.
            val rowHeight = children.maxOf {
                val lp = it.layoutParams as MarginLayoutParams
                it.measuredHeight + lp.topMargin + lp.bottomMargin
            }
            var start = paddingStart
            for (child in children) {
                val lp = child.layoutParams as MarginLayoutParams
                // Centres the child's margin box in the row. For example, a row 40 high and a
                // child 20 high with no margins give an offset of 10.
                val childTop = top + lp.topMargin + (rowHeight - lp.topMargin - lp.bottomMargin - child.measuredHeight) / 2
                val childStart = start + lp.marginStart
                // For right-to-left, the start offset is measured from the right edge in local
                // coordinates, so the first child sits at the right.
                val left = if (rtl) r - l - childStart - child.measuredWidth else childStart
                child.layout(left, childTop, left + child.measuredWidth, childTop + child.measuredHeight)
                // The next child starts after this one's end margin.
                start = childStart + child.measuredWidth + lp.marginEnd
            }
            top += rowHeight
        }
    }

    /**
     * Gone children are dropped in both passes, so they take no room; invisible children still
     * count.
     */
    private fun visibleChildren() = (0 until childCount).map(::getChildAt).filter { it.visibility != View.GONE }

    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams = MarginLayoutParams(context, attrs)

    override fun generateDefaultLayoutParams(): LayoutParams = MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

    override fun generateLayoutParams(p: LayoutParams?): LayoutParams = MarginLayoutParams(p)

    /**
     * Rejecting other params makes addView convert them through generateLayoutParams(p), so the
     * casts to MarginLayoutParams hold.
     */
    override fun checkLayoutParams(p: LayoutParams?): Boolean = p is MarginLayoutParams
}
