package com.galnezo.reminderlist.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A label that a tap turns on or off; its state is [isSelected], which its background's selector
 * can show.
 */
class SelectableTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    fun nextState() {
        isSelected = !isSelected
    }
}
