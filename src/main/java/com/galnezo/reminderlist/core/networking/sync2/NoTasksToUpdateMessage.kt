package com.galnezo.reminderlist.core.networking.sync2

/**
 * Constant log text saying no repeating task needs an update sync.
 */
internal object NoTasksToUpdateMessage : () -> String {
    override fun invoke(): String = "No repeating tasks need to be updated (synced)."
}
