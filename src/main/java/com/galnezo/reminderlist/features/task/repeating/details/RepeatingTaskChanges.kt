/*
 * Decides whether the repeating-task editor holds unsaved edits by comparing its fields with the
 * stored task.
 */
package com.galnezo.reminderlist.features.task.repeating.details

import com.galnezo.reminderlist.features.reminders.datefields.toPattern
import com.galnezo.reminderlist.features.tags.manage.hasChanges
import com.galnezo.reminderlist.util.equalsWithoutMillis

/**
 * In create mode only a non-blank title or description counts, so whitespace-only input yields
 * false. In edit mode any differing field, changed tags, or metadata that differsFrom the saved
 * metadata for the current repeatMode yields true.
 */
fun RepeatingTaskState.hasChangesForUpdate(title: String, description: String): Boolean {
    if (isCreateMode) {
        return title.isNotBlank() || description.isNotBlank()
    }

    // When every field matches the saved task, only the repeat metadata can still differ
    return !(
        title == task.title &&
            description == task.description &&
            repeatMode == task.repeatMode &&
            secondsOfDay.equalsWithoutMillis(task.secondsOfDay) &&
            reminder?.toPattern() == task.reminder &&
            !tags.hasChanges() &&
            endTime == task.endTimestamp &&
            priority == task.priority &&
            startDate == task.startDate &&
            timezone == task.metadata.timezone &&
            boardListId == task.boardList
        ) || metadata.differsFrom(repeatMode, task.metadata)
}
