/*
 * Rebuilds unplanned screens from saved route bundles; only the tasks path reads is_root,
 * defaulting to false.
 */
package com.galnezo.reminderlist.features.note.unplanned

import android.os.Bundle

fun Bundle.toNotesPath(): UnplannedNotesScreen {
    return UnplannedNotesScreen()
}

fun Bundle.toUnplannedTasksPath(): UnplannedTasksDestination {
    return UnplannedTasksDestination(
        root = getBoolean("is_root", false)
    )
}
