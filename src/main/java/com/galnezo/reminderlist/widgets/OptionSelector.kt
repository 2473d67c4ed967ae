/*
 * Builds one equal-width label per option in a horizontal row and tracks which value is selected.
 * setOptions creates the labels in the same order as the options, and select walks both by index
 * to colour them, so the two must stay in step. A value selected before or between setOptions
 * calls is remembered and reapplied to the new labels.
 */
package com.galnezo.reminderlist.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import app.theme.SnackbarMessage
import app.theme.resolveColor
import app.theme.setText
import com.galnezo.reminderlist.R

/**
 * A row of options of which one is selected. A tap selects an option and runs its action;
 * [select] only marks one.
 */
class OptionSelector @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    class Option(val value: String, val label: SnackbarMessage, val onSelected: () -> Unit)

    private val selectedColor = resolveColor(R.attr.colorSecondary)
    private val normalColor = resolveColor(R.attr.primaryTextColor)
    private var options: List<Option> = emptyList()
    /**
     * The chosen value, kept apart from the labels; a value that matches no option leaves every
     * label unselected.
     */
    private var selected: String? = null

    init {
        orientation = HORIZONTAL
    }

    fun setOptions(vararg options: Option) {
        this.options = options.toList()
        removeAllViews()
        options.forEach { option ->
            addView(TextView(context).apply {
                setText(option.label)
                gravity = Gravity.CENTER
                // The option is marked before its action runs, so the action already finds it
                // selected.
                setOnClickListener {
                    select(option.value)
                    option.onSelected()
                }
            }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
        selected?.let { select(it) }
    }

    /**
     * Marks the option with [value] as selected, without running its action.
     */
    fun select(value: String) {
        selected = value
        options.forEachIndexed { index, option ->
            val view = getChildAt(index) as TextView
            view.isSelected = option.value == value
            view.setTextColor(if (option.value == value) selectedColor else normalColor)
        }
    }
}
