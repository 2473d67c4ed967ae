/*
 * Wraps a repeating task as a lazy log message that joins its title, updated-at time and synced-at
 * time each time it is invoked.
 */
package com.galnezo.reminderlist.core.networking.sync2

import com.galnezo.reminderlist.features.task.repeating.RepeatingTask2

internal class AlreadyUpdatedTaskMessage(private val task: RepeatingTask2) :
    () -> String {
    override fun invoke(): String {
        return "Repeating task is already updated. - ${task.getTitle()}" +
                " - ${task.getUpdatedAt()} - ${task.getSyncedAt()}"
    }
}
