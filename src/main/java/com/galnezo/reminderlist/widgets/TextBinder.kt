package com.galnezo.reminderlist.widgets

import android.widget.TextView

/**
 * Text and compound-drawable settings of a TextView.
 */
object TextBinder {

    fun bindText(view: TextView, text: CharSequence) {
        view.text = text
    }

    /**
     * The gap in pixels between the compound drawables and the text.
     */
    fun setDrawablePadding(view: TextView, padding: Int) {
        view.compoundDrawablePadding = padding
    }

    /**
     * Scales the compound drawables to [size] pixels square.
     */
    fun setDrawableSize(view: TextView, size: Int) {
        val drawables = view.compoundDrawablesRelative
        drawables.forEach { it?.setBounds(0, 0, size, size) }
        view.setCompoundDrawablesRelative(drawables[0], drawables[1], drawables[2], drawables[3])
    }
}
