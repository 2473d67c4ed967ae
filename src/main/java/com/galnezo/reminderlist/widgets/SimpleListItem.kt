/*
 * Inflates its own row layout into itself and keeps the four child views found by id. setup fills
 * the icon, title and subtitle in one call, while the dot is set on its own and keeps its state
 * across setup calls.
 */
package com.galnezo.reminderlist.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import app.theme.SnackbarMessage
import app.theme.setText
import app.theme.show
import com.galnezo.reminderlist.R

/**
 * A list row: an icon, a title, a subtitle under it (hidden when empty) and a dot that marks news.
 */
class SimpleListItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val icon: ImageView
    private val title: TextView
    private val subtitle: TextView
    private val dot: View

    init {
        // Attaching to this makes the layout's views children of the row, so the ids below are
        // searched within it.
        LayoutInflater.from(context).inflate(R.layout.simple_list_item_content, this, true)
        icon = findViewById(R.id.simple_list_item_icon)
        title = findViewById(R.id.simple_list_item_title)
        subtitle = findViewById(R.id.simple_list_item_subtitle)
        dot = findViewById(R.id.simple_list_item_dot)
    }

    fun setup(@DrawableRes icon: Int, title: SnackbarMessage, subtitle: SnackbarMessage) {
        this.icon.setImageResource(icon)
        this.title.setText(title)
        this.subtitle.setText(subtitle)
        // Visibility follows the text once it is resolved, so a message that resolves to empty
        // hides the subtitle.
        this.subtitle.show(this.subtitle.text.isNotEmpty())
    }

    fun setDotVisible(visible: Boolean) {
        dot.show(visible)
    }
}
