/*
 * Draws a date cell's background whose drawable state gains a custom today state, so a state-list
 * drawable can style today apart from other days.
 */
package com.galnezo.reminderlist.widgets.calendar

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.galnezo.reminderlist.R

class DateSelectionBackground @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    private val todayState = intArrayOf(R.attr.state_today)

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // One extra slot is requested so that mergeStates can write state_today into this array in
        // place, which is why its return value is not used.
        val drawableState = super.onCreateDrawableState(extraSpace + 1)
        if (today) {
            mergeStates(drawableState, todayState)
        }
        return drawableState
    }

    companion object {
        fun mergeStates(states: IntArray, additional: IntArray): IntArray {
            return mergeDrawableStates(states, additional)
        }
    }

    var today: Boolean = false
        set(value) {
            // Drawable state is rebuilt only when the value changes, which triggers
            // onCreateDrawableState again.
            if (field != value) {
                field = value
                refreshDrawableState()
            }
        }
}
