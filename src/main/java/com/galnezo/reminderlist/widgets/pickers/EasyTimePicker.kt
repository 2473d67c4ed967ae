/*
 * Holds an hour wheel and a minute wheel side by side; time reads them as a LocalTime and writes
 * them from one. A user's turn of either wheel calls the single stored listener.
 */
package com.galnezo.reminderlist.widgets.pickers

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.NumberPicker
import org.threeten.bp.LocalTime

/**
 * Two wheels, hours (0-23) and minutes (0-59), that give a time of day.
 */
class EasyTimePicker @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val hourPicker = NumberPicker(context).apply {
        minValue = 0
        maxValue = 23
    }
    private val minutePicker = NumberPicker(context).apply {
        minValue = 0
        maxValue = 59
        // Minutes show two digits, so 5 reads as 05; hours are not padded.
        setFormatter { "%02d".format(it) }
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        addView(hourPicker)
        addView(minutePicker)
        applyTextColor(hourPicker)
        applyTextColor(minutePicker)
        // The listener reads onChanged only when a wheel turns, after construction, so declaring
        // that field below this block works.
        hourPicker.setOnValueChangedListener { _, _, _ -> onChanged() }
        minutePicker.setOnValueChangedListener { _, _, _ -> onChanged() }
    }

    private var onChanged: () -> Unit = {}

    /**
     * [onChanged] runs when the user turns a wheel, not when [time] is set.
     */
    fun setOnChangedListener(onChanged: () -> Unit) {
        this.onChanged = onChanged
    }

    /**
     * Seconds are dropped when set and read back as zero; the wheel ranges keep every read a valid
     * time.
     */
    var time: LocalTime
        get() = LocalTime.of(hourPicker.value, minutePicker.value)
        set(value) {
            hourPicker.value = value.hour
            minutePicker.value = value.minute
        }
}
