package com.galnezo.reminderlist.core.networking.sync2

/**
 * Constant log text saying no offline repeating task is waiting to be pushed.
 */
internal object NoOfflineTasksMessage : () -> String {
    override fun invoke(): String = "No offline repeating task to be pushed"
}
