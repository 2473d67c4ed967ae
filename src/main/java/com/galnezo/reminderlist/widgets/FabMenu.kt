/*
 * A vertical, end-aligned column of text buttons, one per ExportType passed to bind. bind rebuilds
 * the buttons and the type-to-item map, makes the anchor toggle the menu and leaves it closed. The
 * open flag tracks whether the menu is shown, and isOpen exposes it.
 */
package com.galnezo.reminderlist.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.theme.show
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.features.timeline.actions.ExportType

/**
 * A speed-dial menu over a FAB: a tap on the anchor opens one button per action, a tap on a button
 * closes the menu and reports the item. An item's label is the key that timelineActionMode reads.
 */
class FabMenu @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * visible stores the item's wanted visibility apart from its view, so openMenu can apply it
     * each time the menu opens.
     */
    class Item(val type: ExportType, val label: String, val view: View) {
        var visible = true
    }

    /**
     * The LinkedHashMap keeps the order of the actions list. A duplicate type replaces its earlier
     * map entry, though both buttons stay added.
     */
    private val items = LinkedHashMap<ExportType, Item>()
    private var onAction: (Item) -> Unit = {}
    private var open = false

    init {
        orientation = VERTICAL
        gravity = Gravity.END
    }

    fun bind(anchor: View, actions: List<ExportType>) {
        // Clearing the views and the map first lets bind be called again with a new list.
        removeAllViews()
        items.clear()
        actions.forEach { type ->
            val button = TextView(context).apply {
                setText(titleOf(type))
                // Padding and margin are raw pixels, not dp.
                setPadding(32, 24, 32, 24)
                setBackgroundResource(R.drawable.fab_menu_item_background)
                // The light placeholder background keeps dark text readable in every theme.
                setTextColor(0xDE000000.toInt())
            }
            val item = Item(type, labelOf(type), button)
            button.setOnClickListener {
                // Closing before reporting means the handler sees isOpen() as false.
                close()
                onAction(item)
            }
            items[type] = item
            addView(button, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                bottomMargin = 16
            })
        }
        // This replaces any click listener the anchor had before.
        anchor.setOnClickListener {
            if (open) close() else openMenu()
        }
        // The menu always starts closed and hidden, whatever state it was in before.
        close()
    }

    fun setOnAction(onAction: (Item) -> Unit) {
        this.onAction = onAction
    }

    fun setItemVisible(type: ExportType, visible: Boolean) {
        // Types that were not bound are ignored.
        val item = items[type] ?: return
        item.visible = visible
        // Showing the view here also updates a menu that is already open.
        item.view.show(visible)
    }

    fun isOpen(): Boolean = open

    fun close() {
        open = false
        show(false)
    }

    private fun openMenu() {
        open = true
        // Each item's view follows its stored flag before the menu itself is shown.
        items.values.forEach { it.view.show(it.visible) }
        show(true)
    }

    /**
     * These fixed English keys do not follow the language; the text shown on the buttons comes
     * from titleOf.
     */
    private fun labelOf(type: ExportType): String = when (type) {
        ExportType.REMINDER -> "Reminder"
        ExportType.NOTE -> "Note"
        ExportType.TASK -> "Task"
        ExportType.REPEATING_TASK -> "RTask"
        ExportType.BOARD_LIST -> "BoardList"
        ExportType.BOOKMARK -> "Bookmark"
    }

    /**
     * Both when expressions have no else, so a new ExportType value will not compile until it gets
     * a branch in each.
     */
    private fun titleOf(type: ExportType): Int = when (type) {
        ExportType.REMINDER -> R.string.fab_menu_reminder
        ExportType.NOTE -> R.string.fab_menu_note
        ExportType.TASK -> R.string.fab_menu_task
        ExportType.REPEATING_TASK -> R.string.fab_menu_repeating_task
        ExportType.BOARD_LIST -> R.string.fab_menu_board_list
        ExportType.BOOKMARK -> R.string.fab_menu_bookmark
    }
}
