package com.galnezo.reminderlist.features.timeline.actions

/**
 * The kinds of item the timeline FAB and the template export menu can create.
 */
enum class ExportType {
    REMINDER,
    NOTE,
    TASK,
    REPEATING_TASK,
    BOARD_LIST,
    BOOKMARK,
}
