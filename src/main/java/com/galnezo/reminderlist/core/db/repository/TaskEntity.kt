/*
 * Builds a field-level diff between two RepeatingTask2 snapshots. Construction compares each
 * tracked property and records the new value under a snake_case key when it differs, so change()
 * returns only fields that were altered. Separate predicates compare current and new directly,
 * sorting edits into basic, end-time and schedule groups.
 */
package com.galnezo.reminderlist.core.db.repository

import com.galnezo.reminderlist.features.task.repeating.RepeatingTask2

class TaskEntity(val current: RepeatingTask2, val new: RepeatingTask2) {

    /**
     * A key exists only when its field differed, with one exception: updated_at.
     */
    private val changes = HashMap<String, FieldChange<*>>()

    init {
        current.let { task ->
            recordIfChanged("title", task.title, new.title)
            recordIfChanged("description", task.description, new.description)
            recordIfChanged("repeat_mode", task.repeatMode, new.repeatMode)
            recordIfChanged("metadata", task.metadata, new.metadata)
            recordIfChanged("priority", task.priority, new.priority)
            recordIfChanged("checklist", task.checklist, new.checklist)
            recordIfChanged("reminder", task.reminder, new.reminder)
            recordIfChanged(
                "time",
                task.secondsOfDay,
                new.secondsOfDay
            )
            recordIfChanged("end_time", task.endTimestamp, new.endTimestamp)
            // updated_at is recorded without comparison, so the map always holds at least this
            // entry after init.
            record("updated_at", new.updatedAt)
            recordIfChanged("list_id", task.boardList, new.boardList)
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> change(param: String): FieldChange<T>? {
        // A missing key returns null; the cast checks only FieldChange itself, so a wrong T
        // surfaces later, when the value is used.
        if (!changes.containsKey(param)) return null
        return changes[param] as? FieldChange<T>
    }

    fun hasBasicChange(): Boolean {
        // Compiled patterns are compared by identity, so any non-null reminder counts as a change
        return current.title != new.title ||
                current.description != new.description ||
                current.priority != new.priority ||
                current.reminder?.toPattern() != new.reminder?.toPattern()
    }

    fun endTimeChanged(): Boolean {
        return current.endTimestamp != new.endTimestamp
    }

    /**
     * startDate counts toward a schedule change here, but no change() entry is recorded for it.
     */
    fun scheduleChanged(): Boolean {
        return current.repeatMode != new.repeatMode ||
                current.metadata != new.metadata ||
                current.startDate != new.startDate
    }

    // region Utility

    fun <T> record(param: String, value: T): TaskEntity {
        changes[param] = FieldChange<T>(value)
        return this
    }

    /**
     * Comparison uses equals, so a title of "a" in both snapshots adds no entry.
     */
    fun <T> recordIfChanged(param: String, oldValue: T, newValue: T): TaskEntity {
        if (oldValue != newValue) {
            record(param, newValue)
        }
        return this
    }

    // endregion
}
