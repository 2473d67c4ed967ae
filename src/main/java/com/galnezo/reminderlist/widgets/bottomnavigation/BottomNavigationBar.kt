/*
 * Builds a row of equally weighted tab views from a list of MenuItem, or a column when
 * DeviceUtils.useVerticalLayout says so, and paints a rounded bar marking the selected tab.
 * setItems rebuilds both the item list and the child views. A click on a child runs through
 * clickHandler into selectItem, which repaints the selection and then tells every registered
 * listener. selectedIndex is the one piece of state that onDraw reads, so every path that changes
 * the selection sets it and calls refreshSelection, whose invalidate triggers the redraw.
 * setSelectedIndex and selectByKey move the selection without notifying listeners.
 */
package com.galnezo.reminderlist.widgets.bottomnavigation

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.util.isViewRtl
import app.theme.ColorResolver
import app.theme.DeviceUtils
import app.theme.Debouncer
import app.theme.DimensHelper

class BottomNavigationBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    style: Int = 0
) : LinearLayout(context, attrs, style) {

    /**
     * Listeners run in registration order; isSameItem is true when the tapped tab was already
     * selected.
     */
    private val selectionListeners = ArrayList<((previousIndex: Int, newIndex: Int, menuItem: MenuItem, isSameItem: Boolean) -> Unit)>()
    private val items: MutableList<MenuItem> = ArrayList()

    private val itemViews: MutableList<MenuItemView> = ArrayList()
    private val clickHandler = Debouncer(60L)
    /**
     * -1 means no selection, and onDraw then draws no indicator.
     */
    private var selectedIndex = -1
    private val isVertical = DeviceUtils.useVerticalLayout(this)

    private val indicatorPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ColorResolver.resolveColor(this@BottomNavigationBar, R.attr.secondaryColorOnPrimary)
        this.style = Paint.Style.FILL
        strokeCap = Paint.Cap.BUTT
    }
    private val indicatorRect = RectF()

    private val edgePadding = DimensHelper.dpToPx(this, 12)
    private val isRtl = isViewRtl(this)

    private val indicatorThickness: Float = DimensHelper.dpToPx(this, 4).toFloat()
    /**
     * Indicator size along the main axis; it is an Int, so the centring arithmetic in onDraw uses
     * integer division.
     */
    private val indicatorLength = DimensHelper.dpToPx(this, 32)
    private val cornerRadius = DimensHelper.dpToPx(this, 4).toFloat()

    init {
        context.resources.getDimensionPixelOffset(R.dimen.bottom_bar_height)
        orientation = if (isVertical) VERTICAL else HORIZONTAL

        setBackgroundColor(ColorResolver.resolveColor(context, R.attr.colorPrimary))

        // Padding goes only at both ends of the main axis; onDraw subtracts it before splitting
        // the space into segments.
        if (orientation == HORIZONTAL) {
            setPaddingRelative(edgePadding, 0, edgePadding, 0)
        } else {
            setPaddingRelative(0, edgePadding, 0, edgePadding)
        }

        // Sample tabs let layout previews show a filled bar with the first tab selected.
        if (isInEditMode) {
            setItems(
                listOf(
                    MenuItem(key = "timeline", iconRes = R.drawable.ic_menu_timeline_theme_24dp,           titleRes = R.string.timeline_header),
                    MenuItem(key = "search",   iconRes = R.drawable.ic_menu_search_theme_24dp,             titleRes = R.string.search_notes_screen_title),
                    MenuItem(key = "board",    iconRes = R.drawable.ic_organizer_board_outline_black_24dp, titleRes = R.string.board_list_screen_name),
                    MenuItem(key = "settings", iconRes = R.drawable.ic_menu_settings_theme_24dp,           titleRes = R.string.timeline_option_settings_title)
                )
            )
            selectedIndex = 0
            refreshSelection(selectedIndex = 0)
        }

        // ViewGroups normally skip onDraw, which would leave the indicator unpainted.
        setWillNotDraw(false)
    }

    /**
     * Also resets the selection, so a setItems call without an index shows no indicator.
     */
    private fun clearItems() {
        items.clear()
        itemViews.clear()
        removeAllViews()
        selectedIndex = -1
    }

    private fun createItemView(item: MenuItem): MenuItemView {
        val menuItemView = MenuItemView(context)
        menuItemView.bindItem(item)

        // Zero size with weight 1 along the main axis splits the space equally, which matches the
        // equal segments onDraw assumes.
        val params = if (!isVertical) {
            LayoutParams(0, LayoutParams.MATCH_PARENT)
        } else {
            LayoutParams(LayoutParams.MATCH_PARENT, 0)
        }

        params.gravity = Gravity.CENTER
        params.weight = 1f
        addView(menuItemView, params)
        return menuItemView
    }

    private fun populateItemViews() {
        val views = items.map { item -> createItemView(item) }
        itemViews.addAll(views)

        // Each listener captures its own position, so the index passed to selectItem matches the
        // view's place in items.
        itemViews.forEachIndexed { index, view ->
            view.setOnClickListener {
                clickHandler.debounce {
                    this.selectItem(index, view.item)
                }
            }
        }
    }

    private fun notifySelectionListeners(previousIndex: Int, newIndex: Int, item: MenuItem) {
        // oldIndex equals previousIndex here, because selectItem reads the field before
        // refreshSelection, which leaves the field untouched. The field is updated before
        // listeners run, so they see the new selection.
        val oldIndex = selectedIndex
        selectedIndex = newIndex

        selectionListeners.forEach { listener ->
            listener(previousIndex, newIndex, item, oldIndex == newIndex)
        }
    }

    private fun selectItem(index: Int, item: MenuItem) {
        val previousIndex = selectedIndex

        // invalidate only schedules the redraw, so onDraw sees the field that
        // notifySelectionListeners sets right after.
        refreshSelection(index)
        notifySelectionListeners(previousIndex, index, item)
    }

    /**
     * The parameter shadows the field and does not write it; callers must set selectedIndex
     * themselves for onDraw to use the new value.
     */
    private fun refreshSelection(selectedIndex: Int) {
        itemViews.forEachIndexed { i, view -> view.setSelectedState(selected = i == selectedIndex) }
        invalidate()
    }

    fun addSelectionListener(listener: (previousIndex: Int, newIndex: Int, menuItem: MenuItem, isSameItem: Boolean) -> Unit) {
        selectionListeners.add(listener)
    }

    fun setItems(newItems: List<MenuItem>, selectedIndexNew: Int = -1) {
        clearItems()
        items.addAll(newItems)
        populateItemViews()

        requestLayout()
        // -1 keeps the cleared state, with nothing selected.
        if (selectedIndexNew != -1) {
            selectedIndex = selectedIndexNew
            refreshSelection(selectedIndex = selectedIndexNew)
        }
    }

    fun setSelectedIndex(index: Int) {
        // Out-of-range indices are ignored.
        if (index in items.indices) {
            selectedIndex = index
            refreshSelection(selectedIndex = index)
        }
    }

    fun selectByKey(key: String) {
        // If keys repeat, the first matching item wins; an unknown key leaves the selection as it
        // was.
        val idx = items.indexOfFirst { it.key == key }
        if (idx != -1) {
            selectedIndex = idx
            refreshSelection(selectedIndex = idx)
        }
    }

    // Draws the selection indicator on the outer edge of the selected item's slot
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (canvas == null) return
        if (selectedIndex < 0) {
            return
        }

        val count = items.size
        if (!isVertical) {
            // Example: width 360 px with 12 px padding on each side leaves 336 px, and four tabs
            // make segment 84 by integer division.
            val segment = (width - paddingLeft - paddingRight) / count
            if (!isRtl) {
                // LTR, index 2, 32 px indicator: x = 12 + 168 = 180, left = 180 + (84 - 32) / 2 =
                // 206, right = 238.
                val x = paddingLeft + selectedIndex * segment.toFloat()
                indicatorRect.left = x + (segment - indicatorLength) / 2
                indicatorRect.right = indicatorRect.left + indicatorLength
            } else {
                // In RTL a horizontal LinearLayout places the first child at the right, so
                // positions are measured inward from the right edge.
                val x = (width - paddingRight) - selectedIndex * segment.toFloat()
                indicatorRect.right = x - (segment - indicatorLength) / 2
                indicatorRect.left = indicatorRect.right - indicatorLength
            }

            // The bar spans from -thickness to +thickness, centred on the top edge at y = 0.
            indicatorRect.top = -indicatorThickness
            indicatorRect.bottom = indicatorThickness
        } else {
            val segment = (height - paddingTop - paddingBottom) / count
            val y = paddingTop + selectedIndex * segment.toFloat()
            indicatorRect.top = y + (segment - indicatorLength) / 2
            indicatorRect.bottom = indicatorRect.top + indicatorLength
            // In vertical mode the bar is centred on the left edge, or on the right edge (x =
            // width) in RTL.
            if (!isRtl) {
                indicatorRect.left = -indicatorThickness
                indicatorRect.right = +indicatorThickness
            } else {
                indicatorRect.left = width - indicatorThickness
                indicatorRect.right = width + indicatorThickness
            }
        }

        canvas.drawRoundRect(indicatorRect, cornerRadius, cornerRadius, indicatorPaint)
    }
}
