/*
 * Maps a menu label to its ExportType by exact, case-sensitive match. Any other label gives null,
 * so the FAB controller dispatches nothing.
 */
package com.galnezo.reminderlist.features.timeline.actions

fun String.timelineActionMode(): ExportType? {
    return when (this) {
        "Reminder" -> ExportType.REMINDER
        "Note" -> ExportType.NOTE
        "Task" -> ExportType.TASK
        "RTask" -> ExportType.REPEATING_TASK
        "BoardList" -> ExportType.BOARD_LIST
        "Bookmark" -> ExportType.BOOKMARK
        else -> null
    }
}
