package com.galnezo.reminderlist.core.path

/**
 * The keys under which a screen goes into a PathList ("bundled_history"). MainActivity turns each
 * key with its extras back into the screen.
 */
enum class PathKind(val path: String) {
    NOTE_PATH("note"),
    REMINDER_PATH("reminder"),
    UNPLANNED_NOTES_PATH("unplanned_notes"),
    UNPLANNED_TASKS_PATH("unplanned_tasks")
}
