package com.galnezo.reminderlist.data.model.priority

import android.content.Context
import android.view.View
import android.widget.TextView

object PriorityMapper {
    /**
     * An unknown stored level reads as no priority.
     */
    fun toPriority(level: Int): Priority =
        Priority.values().firstOrNull { it.level == level } ?: Priority.UNPRIORITZED

    fun toText(priority: Priority, context: Context): String = priority.getLabel(context)

    /**
     * High priority is shown as a warning.
     */
    fun isWarning(priority: Priority): Boolean = priority.level >= Priority.HIGH.level

    /**
     * Shows the priority's label, or hides the view for no priority.
     */
    fun bind(view: TextView, priority: Priority) {
        view.text = toText(priority, view.context)
        view.visibility = if (priority == Priority.UNPRIORITZED) View.GONE else View.VISIBLE
    }
}
