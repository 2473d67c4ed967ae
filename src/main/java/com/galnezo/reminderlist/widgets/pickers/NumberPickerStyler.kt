/*
 * Gives a NumberPicker the theme's primaryTextColor. From API 29 the public setTextColor is used;
 * on older versions the colour is set on each EditText child and, through private fields, on the
 * wheel's paint, and the selection divider is removed.
 */
package com.galnezo.reminderlist.widgets.pickers

import android.graphics.Paint
import android.os.Build
import android.widget.EditText
import android.widget.NumberPicker
import com.galnezo.reminderlist.R
import app.theme.ColorResolver

fun applyTextColor(numberPicker: NumberPicker) {
    val textColor = ColorResolver.resolveColor(numberPicker, R.attr.primaryTextColor)

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
        val count = numberPicker.childCount
        for (i in 0 until count) {
            val child = numberPicker.getChildAt(i)
            if (child is EditText) {
                // Any exception, such as a missing private field, silently ends the remaining
                // steps for this child and keeps whatever was already applied.
                try {
                    // Set text color
                    child.setTextColor(textColor)
                    numberPicker.invalidate()
                    // Set selector paint color
                    val field = numberPicker.javaClass.getDeclaredField("mSelectorWheelPaint")
                    // The field's previous accessibility flag is saved here and restored after the
                    // write.
                    val currentAccessibleValue = field.isAccessible
                    field.isAccessible = true
                    (field[numberPicker] as Paint).color = textColor
                    field.isAccessible = currentAccessibleValue
                    numberPicker.invalidate()

                    // Remove the selection divider on older APIs
                    val dividerField = numberPicker::class.java.getDeclaredField("mSelectionDivider")
                    val currentAccVaule = dividerField.isAccessible
                    dividerField.isAccessible = true
                    // A null drawable leaves no divider to draw.
                    dividerField.set(numberPicker, null)
                    dividerField.isAccessible = currentAccVaule

                    numberPicker.invalidate()
                } catch (e: Exception) {
                }
            }
        }
    }
    // Text color works for API >= 29
    else {
        numberPicker.setTextColor(textColor)
    }
}
