/*
 * Inflates the layout for one tab and fills its icon, title and content descriptions from a
 * MenuItem in bindItem. setSelectedState sets the selected flag on both children and, through
 * onDelta, switches the title between bold and normal. The title view is optional, and every
 * access to it is null-safe.
 */
package com.galnezo.reminderlist.widgets.bottomnavigation

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.theme.defaultBackground
import app.theme.onDelta
import com.galnezo.reminderlist.R

class MenuItemView(
    context: Context,
    attrs: AttributeSet? = null,
    style: Int = 0
) : FrameLayout(context, attrs, style) {

    /**
     * Only bindItem sets this, and reading it earlier throws, so bindItem must run before the bar
     * handles a click.
     */
    lateinit var item: MenuItem
    val image: ImageView
    val title: TextView?

    init {
        LayoutInflater.from(context)
            .inflate(R.layout.bottom_bar_menu_item_view_layout, this, true)

        image = findViewById(R.id.item_image)
        title = findViewById<TextView?>(R.id.item_title)
        background = defaultBackground(
            android.R.attr.selectableItemBackgroundBorderless
        )

        // Every tab starts unselected until the bar applies a selection.
        setSelectedState(selected = false)
    }

    fun setSelectedState(selected: Boolean) {
        image.isSelected = selected
        title?.isSelected = selected

        title?.onDelta(key = "selected", value = selected) { txt ->
            if (selected) {
                txt.setTypeface(txt.typeface, Typeface.BOLD)
            } else {
                // Typeface.create with NORMAL derives a non-bold variant of the current typeface,
                // which clears a bold style set earlier.
                txt.setTypeface(Typeface.create(txt.typeface, Typeface.NORMAL), Typeface.NORMAL)
            }
        }
    }

    fun bindItem(item: MenuItem) {
        this.item = item

        val textContent = resources.getString(item.titleRes)
        contentDescription = textContent

        image.setImageResource(item.iconRes)
        image.contentDescription = textContent
        title?.text = textContent
    }

}
