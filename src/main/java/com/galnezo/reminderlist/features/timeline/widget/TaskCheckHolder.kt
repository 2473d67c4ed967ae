/*
 * Drives a task's check icon and title as one completed state. Taps on the icon, or on the
 * optional extra view, flip the state stored as a "completed" tag property on the icon. They
 * restyle both views through delta and then call updateTaskStatus. setCompleted is the binding
 * entry point that first stores the flag the tap handler reads.
 */
package com.galnezo.reminderlist.features.timeline.widget

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import app.theme.TintUtils
import app.theme.delta
import app.theme.getTagProperty
import app.theme.strikeThrough
import com.galnezo.reminderlist.R

class TaskCheckHolder(itemView: View, compact: Boolean, private val updateTaskStatus: () -> Unit) {

    private val checkIcon: ImageView = itemView.findViewById(R.id.check)
    /**
     * Nullable because findViewById returns null when the layout has no check_extra, in which case
     * no listener is set.
     */
    private val checkExtraView: View? = itemView.findViewById(R.id.check_extra)
    private val titleView = itemView.findViewById<TextView>(R.id.title)

    init {
        checkIcon.setOnClickListener { toggleCompleted() }
        checkExtraView?.setOnClickListener { toggleCompleted() }
    }

    private fun toggleCompleted() {
        val completed = checkIcon.getTagProperty("completed")
        // If setCompleted has never run, the tag is not a Boolean. Nothing is restyled, but
        // updateTaskStatus is still called.
        if (completed is Boolean) {
            if (completed.not()) {
                TintUtils.resetTint(checkIcon)
            }
            setCompleted(!completed)
        }
        updateTaskStatus()
    }

    fun setCompleted(completed: Boolean) {
        // The lambda tests value == true, so a null or non-Boolean value is treated as not
        // completed.
        checkIcon.delta("completed", completed) { view, _, value ->
            val completed = value == true
            if (completed) {
                view.setImageResource(R.drawable.ic_checkbox_circle_theme_24dp)
            } else {
                view.setImageDrawable(null)
            }
        }

        titleView.delta("completed", completed) { view, _, value ->
            val completed = value == true
            view.strikeThrough(completed)
            if (completed) {
                titleView.alpha = 0.8f
                TextViewCompat.setTextAppearance(titleView, R.style.TimelineHeaderText_Secondary)
            } else {
                titleView.alpha = 1f
                TextViewCompat.setTextAppearance(titleView, R.style.TimelineHeaderText)
            }
        }
    }
}
