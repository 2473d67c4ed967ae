package com.galnezo.reminderlist.core.networking.sync2

/**
 * Constant log text reporting that creating a repeating task failed.
 */
internal object FailedCreateMessage : () -> String {
    override fun invoke(): String = "Failed to create repeating task"
}
