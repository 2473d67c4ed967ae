/*
 * Swaps the text colour between the theme's error colour and the colours the label had when built.
 */
package com.galnezo.reminderlist.widgets

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.theme.resolveColor
import com.galnezo.reminderlist.R

/**
 * A label whose text turns to the theme's error colour while it warns.
 */
class WarnStateTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Captured once at construction, so text colours set later from outside are replaced by these
     * when warning ends.
     */
    private val normalColors: ColorStateList = textColors
    private var warn = false

    fun setWarn(warn: Boolean) {
        if (this.warn == warn) return
        this.warn = warn
        if (warn) {
            setTextColor(resolveColor(R.attr.colorError))
        } else {
            setTextColor(normalColors)
        }
    }
}
