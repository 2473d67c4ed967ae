package com.galnezo.reminderlist.features.reminders.datefields

import com.galnezo.reminderlist.features.reminders.ReminderMappers

// Replaces the mode with one that fits the current metadata.
internal fun RepetitionState.autoFix(): RepetitionState {
    // Only mode is replaced. Metadata and the start and end times are kept.
    val metadata = this.metadata
    val autoFixed = ReminderMappers.autoFixRepeatMode(metadata, mode)
    return copy(mode = autoFixed)
}
