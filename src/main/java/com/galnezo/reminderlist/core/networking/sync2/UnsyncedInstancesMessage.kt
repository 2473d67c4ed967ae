package com.galnezo.reminderlist.core.networking.sync2

import com.galnezo.reminderlist.features.task.repeating.RepeatingTask2

/**
 * Log message naming an offline repeating task and how many of its instances are still unsynced,
 * built when invoked.
 */
internal class UnsyncedInstancesMessage(
    private val task: RepeatingTask2,
    private val count: Int
) :
    () -> String {
    override fun invoke(): String {
        return "offline rtask - ${task.getTitle()} has $count unsynced task instances"
    }
}
