package com.galnezo.reminderlist.core.networking.sync2

/**
 * Log message that prints the instances to be created through the list's own string form when
 * invoked.
 */
internal class InstancesToCreateMessage(private val list: List<*>) :
    () -> String {
    override fun invoke(): String {
        return "Instances to be created: $list"
    }

}
