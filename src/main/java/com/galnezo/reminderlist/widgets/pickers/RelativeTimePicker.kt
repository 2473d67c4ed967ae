package com.galnezo.reminderlist.widgets.pickers

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.NumberPicker

/**
 * Three wheels, days (0-30), hours (0-23) and minutes (0-59), that give a length of time in
 * minutes.
 */
class RelativeTimePicker @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val dayPicker = wheel(30)
    private val hourPicker = wheel(23)
    private val minutePicker = wheel(59)
    private var onChanged: () -> Unit = {}

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        listOf(dayPicker, hourPicker, minutePicker).forEach { picker ->
            addView(picker)
            applyTextColor(picker)
            picker.setOnValueChangedListener { _, _, _ -> onChanged() }
        }
    }

    private fun wheel(max: Int) = NumberPicker(context).apply {
        minValue = 0
        maxValue = max
    }

    /**
     * Minutes; longer than the wheels reach is shown as their maximum.
     */
    var duration: Int
        get() = (dayPicker.value * 24 + hourPicker.value) * 60 + minutePicker.value
        set(value) {
            val shown = value.coerceAtMost(
                (dayPicker.maxValue * 24 + hourPicker.maxValue) * 60 + minutePicker.maxValue
            )
            dayPicker.value = shown / (24 * 60)
            hourPicker.value = shown / 60 % 24
            minutePicker.value = shown % 60
        }

    /**
     * [onChanged] runs when the user turns a wheel, not when [duration] is set.
     */
    fun setOnChangedListener(onChanged: () -> Unit) {
        this.onChanged = onChanged
    }
}
