package com.galnezo.reminderlist.features.appwidgets

import androidx.annotation.StringRes
import com.galnezo.reminderlist.R

/**
 * What the widget lists: [value] is what the settings store, [stringResId] its name in the mode
 * selector.
 */
enum class WidgetMode(val value: Int, @StringRes val stringResId: Int) {
    TIMELINE(0, R.string.appwidget_mode_timeline),
    UNPLANNED_TASKS(1, R.string.appwidget_mode_unplanned_tasks),
    UNPLANNED_NOTES(2, R.string.appwidget_mode_unplanned_notes)
}

/** The mode stored as this value; unknown values give [WidgetMode.TIMELINE]. */
fun Int.widgetModeFromIndex(): WidgetMode = WidgetModes.fromId(this)

object WidgetModes {
    fun fromId(id: Int): WidgetMode = WidgetMode.values().firstOrNull { it.value == id } ?: WidgetMode.TIMELINE
}
