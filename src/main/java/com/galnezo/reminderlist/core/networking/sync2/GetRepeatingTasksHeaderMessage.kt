package com.galnezo.reminderlist.core.networking.sync2

/**
 * Constant banner log text for the GET repeating tasks step.
 */
internal object GetRepeatingTasksHeaderMessage : () -> String {
    override fun invoke(): String = "******* GET Repeating Tasks *********"
}
