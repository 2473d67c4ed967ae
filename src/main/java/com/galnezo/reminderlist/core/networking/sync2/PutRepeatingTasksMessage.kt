package com.galnezo.reminderlist.core.networking.sync2

/**
 * Fixed banner text; the trailing space is part of the message.
 */
internal object PutRepeatingTasksMessage : () -> String {
    override fun invoke(): String = "=== PUT Repeating Tasks === "
}
