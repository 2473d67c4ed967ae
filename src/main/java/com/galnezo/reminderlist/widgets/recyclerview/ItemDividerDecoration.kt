/*
 * Draws a divider after each RecyclerView item, below it in vertical lists and to its right in
 * horizontal ones, except at adapter positions the skip predicate accepts. getItemOffsets reserves
 * the divider's intrinsic height or width as space after each item. onDraw paints the drawable
 * into that space and follows each child's translation, so dividers move with animating items.
 */
package com.galnezo.reminderlist.widgets.recyclerview

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.round

class ItemDividerDecoration(
    orientation: Int,
    private var divider: Drawable,
    private val skip: (Int) -> Boolean
) : RecyclerView.ItemDecoration() {

    /**
     * Set once from the constructor argument through setOrientation, which throws for anything
     * other than RecyclerView.HORIZONTAL or VERTICAL.
     */
    private var orientation: Int = 0
    /**
     * A scratch rectangle that is refilled for each child on every draw pass.
     */
    private val bounds = Rect()

    companion object {
        private const val HORIZONTAL = RecyclerView.HORIZONTAL
        private const val VERTICAL = RecyclerView.VERTICAL
    }

    init {
        setOrientation(orientation)
    }

    private fun drawVertical(
        c: Canvas,
        parent: RecyclerView
    ) {
        c.save()
        val left: Int
        val right: Int

        // With clipToPadding, dividers span only the padded area and the canvas is clipped so they
        // stay off the padding. Otherwise they span the full width.
        if (parent.clipToPadding) {
            left = parent.paddingLeft
            right = parent.width - parent.paddingRight
            c.clipRect(
                left, parent.paddingTop, right,
                parent.height - parent.paddingBottom
            )
        } else {
            left = 0
            right = parent.width
        }
        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            // This can be RecyclerView.NO_POSITION for a child that is being removed, and skip
            // receives that value as is.
            val childAdapterPosition = parent.getChildAdapterPosition(child)
            if (skip(childAdapterPosition)) {
                continue
            }
            parent.getDecoratedBoundsWithMargins(child, bounds)
            // The divider fills the bottom intrinsicHeight pixels of the decorated bounds. For
            // example, bounds.bottom 100, translationY 3.4 and height 2 give bottom 103 and top
            // 101.
            val bottom = bounds.bottom + round(child.translationY).toInt()
            val top = bottom - this.divider.intrinsicHeight
            this.divider.setBounds(left, top, right, bottom)
            this.divider.draw(c)
        }
        c.restore()
    }

    private fun drawHorizontal(
        c: Canvas,
        parent: RecyclerView
    ) {
        c.save()
        val top: Int
        val bottom: Int

        if (parent.clipToPadding) {
            top = parent.paddingTop
            bottom = parent.height - parent.paddingBottom
            c.clipRect(
                parent.paddingLeft, top,
                parent.width - parent.paddingRight, bottom
            )
        } else {
            bottom = parent.height
            top = 0
        }
        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            val childAdapterPosition = parent.getChildAdapterPosition(child)
            if (skip(childAdapterPosition)) {
                continue
            }
            parent.layoutManager?.getDecoratedBoundsWithMargins(child, bounds)
            // This mirrors the vertical case on the x axis: the divider fills the last
            // intrinsicWidth pixels at the decorated right edge.
            val right = bounds.right + round(child.translationX).toInt()
            val left = right - this.divider.intrinsicWidth
            this.divider.setBounds(left, top, right, bottom)
            this.divider.draw(c)
        }
        c.restore()
    }

    private fun setOrientation(orientation: Int) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw IllegalArgumentException(
                "Invalid orientation. It should be either HORIZONTAL or VERTICAL"
            )
        }
        this.orientation = orientation
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // Skipped items get no offset. Otherwise the Kotlin index setter calls set(left, top,
        // right, bottom), which reserves space only at the bottom or only at the right.
        if (skip(parent.getChildAdapterPosition(view))) {
            outRect.setEmpty()
        } else if (orientation == VERTICAL) {
            outRect[0, 0, 0] = divider.intrinsicHeight
        } else {
            outRect[0, 0, divider.intrinsicWidth] = 0
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.layoutManager == null) {
            return
        }
        if (orientation == VERTICAL) {
            drawVertical(c, parent)
        } else {
            drawHorizontal(c, parent)
        }
    }
}
