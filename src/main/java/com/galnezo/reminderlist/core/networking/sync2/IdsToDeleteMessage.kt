package com.galnezo.reminderlist.core.networking.sync2

/**
 * Log message that lists the ids to delete through the list's own string form.
 */
internal class IdsToDeleteMessage(private val ids: ArrayList<*>) :
    () -> String {
    override fun invoke(): String {
        return "ids to delete: $ids"
    }
}
