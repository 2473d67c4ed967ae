/*
 * Swipe handler for a RecyclerView that allows swipes only in the given directions, with no drag,
 * and paints a translucent background, an icon and an optional label under the moving row.
 * setAction sets the key, icon and label that are drawn and later reported, and updateLabelMetrics
 * must follow any label or icon change so the tint and cached text width match. A finished swipe
 * reports the adapter position, the current key and the row's description. Rows implementing
 * SwipeActionHolder are told when a swipe starts and ends.
 */
package com.galnezo.reminderlist.features.note.list

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.theme.ColorResolver
import app.theme.DimensHelper
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.util.validResourceOrNull
import com.galnezo.reminderlist.widgets.drag.SwipeActionHolder

class RescheduleSwipeCallback(
    private val context: Context,
    private val directions: Int,
    private val onSwiped: (Int, String, String) -> Unit
) :
    ItemTouchHelper.Callback() {
    private var swipeEnabled = true
    /**
     * Empty until setAction is called; reported as is on swipe.
     */
    private var key: String = ""
    private var label: String? = null
    private var icon: Drawable? = null
    private var labelWidth: Float = 0f

    /**
     * Secondary background colour at alpha 200 of 255, painted behind the row while it is moved.
     */
    private val background: ColorDrawable =
        ColorDrawable(
            ColorResolver.resolveColorWithAlpha(
                context,
                R.attr.backgroundSecondaryColor,
                200
            )
        )
    private val textColor = ColorResolver.resolveColorWithAlpha(
        context,
        R.attr.primaryTextColor,
        200
    )
    private val horizontalPadding = DimensHelper.dpToPx(context, 24)
    /**
     * Pushes the label below the icon's vertical centre to approximate a centred baseline.
     */
    private val verticalOffset = DimensHelper.dpToPx(context, 4)
    private val textPaint =
        Paint().apply {
            color = textColor
            isAntiAlias = true
            textSize = DimensHelper.dpToPx(context, 16).toFloat()
            typeface = Typeface.DEFAULT_BOLD
        }

    init {
        updateLabelMetrics()
    }

    private fun updateLabelMetrics() {
        icon?.setTint(textColor)
        // Width is cached so onChildDraw does not measure text each frame; a null label gives 0.
        labelWidth = label?.let { textPaint.measureText(it) } ?: 0f
    }

    override fun onSelectedChanged(
        viewHolder: RecyclerView.ViewHolder?,
        actionState: Int
    ) {
        super.onSelectedChanged(viewHolder, actionState)
        // Also called with a null holder when a swipe ends; the type check filters that out.
        if (viewHolder is SwipeActionHolder) {
            viewHolder.onSwipeStart()
        }
    }

    override fun onSwiped(
        viewHolder: RecyclerView.ViewHolder,
        direction: Int
    ) {
        val key = key
        (viewHolder as? Described)?.description?.let {
            onSwiped.invoke(viewHolder.getAdapterPosition(), key, it)
        }
    }

    fun setSwipeEnabled(swipeEnabled: Boolean) {
        this.swipeEnabled = swipeEnabled
    }

    fun setAction(
        key: String,
        iconId: Int,
        labelId: Int,
    ) {
        this.key = key
        // label becomes null when validResourceOrNull rejects labelId, and the text is then
        // skipped when drawing.
        label = labelId.validResourceOrNull()
            ?.let { context.getString(labelId) }
        icon = ContextCompat.getDrawable(context, iconId)
        updateLabelMetrics()
    }

    override fun clearView(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ) {
        super.clearView(recyclerView, viewHolder)
        if (viewHolder is SwipeActionHolder) {
            viewHolder.onSwipeEnd()
        }
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ) = false

    override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ) = ItemTouchHelper.Callback.makeMovementFlags(0, directions)

    override fun isItemViewSwipeEnabled() = swipeEnabled

    override fun isLongPressDragEnabled() = false

    override fun onChildDraw(
        canvas: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean,
    ) {
        super.onChildDraw(
            canvas,
            recyclerView,
            viewHolder,
            dX,
            dY,
            actionState,
            isCurrentlyActive
        )
        // Without an icon nothing custom is drawn, not even the background.
        val icon = icon ?: return
        val item = viewHolder.itemView
        // Centres the icon vertically; e.g. a 72 px row with a 24 px icon gives a 24 px margin, so
        // the icon spans 24 to 48 px below the row top.
        val verticalMargin = (item.height - icon.intrinsicHeight) / 2
        val iconTop = item.top + verticalMargin
        val iconBottom = iconTop + icon.intrinsicHeight
        val textY = iconTop + (iconBottom - iconTop) / 2f + verticalOffset

        // The background is drawn only while the row is displaced.
        if (dX != 0.0f) {
            background.setBounds(item.left, item.top, item.right, item.bottom)
            background.draw(canvas)
        }

        when {
            // Left swipe: icon at the right edge inset by the padding, label ending one padding
            // before it; e.g. right 1080, padding 72, icon 72 and label width 200 give iconLeft
            // 936 and text x 664.
            dX < 0 -> {
                val iconLeft = item.right - horizontalPadding - icon.intrinsicWidth
                val iconRight = item.right - horizontalPadding
                icon.setBounds(iconLeft, iconTop, iconRight, iconBottom)
                icon.draw(canvas)
                label?.let {
                    canvas.drawText(
                        it,
                        iconLeft - horizontalPadding - labelWidth,
                        textY,
                        textPaint
                    )
                }
            }

            // Right swipe mirrors this: icon at the left edge, label starting one padding after
            // the icon.
            dX > 0 -> {
                val iconLeft = item.left + horizontalPadding
                val iconRight = item.left + horizontalPadding + icon.intrinsicWidth
                icon.setBounds(iconLeft, iconTop, iconRight, iconBottom)
                label?.let {
                    canvas.drawText(
                        it,
                        (iconRight + horizontalPadding).toFloat(),
                        textY,
                        textPaint
                    )
                }
                icon.draw(canvas)
            }
        }
    }
}
