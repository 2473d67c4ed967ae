/*
 * Helpers for TimelineSortMode that build display text from string resources and map the stored
 * integers 0 to 3 to modes.
 */
package com.galnezo.reminderlist.features.timeline.configuration

import android.content.Context
import com.galnezo.reminderlist.util.passThrough

fun TimelineSortMode.toDisplayText(context: Context): String {
    // A subtitleRes of 0 means no subtitle; otherwise the title is followed by two spaces and the
    // subtitle in parentheses.
    return if (subtitleRes == 0) {
        context.getString(titleRes)
    } else {
        context.getString(titleRes) + "  (" + context.getString(subtitleRes) + ")"
    }
}

/**
 * For example, 2 maps to PRIORITY_DESC, while 7 or -1 falls through to the else branch.
 */
fun Int.sortModeFromInt(): TimelineSortMode {
    return when (this) {
        0 -> TimelineSortMode.TIMESTAMP_ASC
        1 -> TimelineSortMode.TIMESTAMP_DESC
        2 -> TimelineSortMode.PRIORITY_DESC
        3 -> TimelineSortMode.PRIORITY_ASC
        // Unknown values fall back to TIMESTAMP_ASC
        else -> TimelineSortMode.TIMESTAMP_ASC
            .passThrough { "Invalid int for converting to TimelineSortMode : $this" }
    }
}
