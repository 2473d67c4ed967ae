package com.galnezo.reminderlist.features.settings.data

import com.galnezo.reminderlist.core.TransientEvents.TransientEvent

/**
 * Results of an export: the file written to the cache directory under fileName, or a failure.
 */
sealed class FuncEvents : TransientEvent {
    object ExportFailed : FuncEvents()
    data class FileSaved(val fileName: String) : FuncEvents()
}
