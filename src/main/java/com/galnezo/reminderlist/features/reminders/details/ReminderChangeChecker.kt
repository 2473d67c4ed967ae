/*
 * Decides whether the reminder editor holds unsaved edits, given the title, description and
 * weekday flags the caller currently has on screen.
 */
package com.galnezo.reminderlist.features.reminders.details

import com.galnezo.reminderlist.features.tags.manage.hasChanges
import com.galnezo.reminderlist.util.equalsWithoutMillis
import com.galnezo.reminderlist.features.note.EditMode

fun ReminderState.hasChanges(
    title: String,
    description: String,
    weekdays: List<Int>
): Boolean {
    // In create mode only text counts, so a new reminder whose title and description are blank
    // reports no changes even if its time or repeat mode was edited.
    return if (mode == EditMode.CREATE) {
        title.isNotBlank() || description.isNotBlank()
    } else {
        // In edit mode any edited field that differs from the loaded reminder counts; the weekday
        // flags are put into a copy of the metadata, which differsFrom compares with the stored
        // metadata under the current repeat mode.
        title != reminder.title ||
                description != reminder.description ||
                repeatMode != reminder.repeatMode ||
                !alarmTime.equalsWithoutMillis(reminder.secondsOfDay) ||
                showInTimeline != reminder.showInTimeline ||
                createNoteWhenDone != reminder.createNoteWhenDone ||
                tags.hasChanges() ||
                reminderEndTime != reminder.endTimestamp ||
                reminderStartDate != reminder.startDate ||
                timezone != reminder.metadata.timezone ||
                metadata.copy(weekly = weekdays).differsFrom(repeatMode, reminder.metadata)
    }
}
