/*
 * Formats a snooze length in minutes as hour and minute text built from string resources.
 */
package com.galnezo.reminderlist.features.settings.notifications

import android.content.Context
import com.galnezo.reminderlist.R

internal fun Context.snoozeLengthToText(minutes: Int): String {
    val hours = minutes / 60
    val mins = minutes % 60

    // For 90 this gives the one-hour text, a space, then 30 minutes. For 120 it leaves a trailing
    // space, and 0 gives an empty string.
    return "${if (hours == 1) "${getString(R.string.snooze_option_1hour, hours)} " else if (hours > 1) "${getString(R.string.snooze_option_hours, hours)} " else ""}" +
            (if (mins > 0) getString(R.string.snooze_option_minutes, mins) else "")
}
