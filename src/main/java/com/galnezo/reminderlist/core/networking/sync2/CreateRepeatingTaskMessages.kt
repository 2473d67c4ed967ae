/*
 * Log lines for creating a repeating task, each a zero-argument function returning a String, so
 * the text, read from the CreateRepeatingTaskResponse a class holds, is built only when invoked.
 */
package com.galnezo.reminderlist.core.networking.sync2

import com.galnezo.reminderlist.core.networking.model.CreateRepeatingTaskResponse

internal object CreateStartMessage : () -> String {
    override fun invoke(): String = "******* Create Repeating Task *********"
}

internal class LogNewTaskMessage(private val response: CreateRepeatingTaskResponse) : () -> String {
    override fun invoke(): String = "New Task: ${response.task}"
}

internal class LogCreateTagsCountMessage(private val response: CreateRepeatingTaskResponse) : () -> String {
    /**
     * With no tags list the line reads "Tags: null", not 0; the instance count line does the same.
     */
    override fun invoke(): String = "Tags: ${response.tags?.size}"
}

internal class LogCreateInstancesCountMessage(private val response: CreateRepeatingTaskResponse) : () -> String {
    override fun invoke(): String = "New instances created: ${response.notes?.size}"
}

internal class LogCreateNotesToDeleteMessage(private val response: CreateRepeatingTaskResponse) : () -> String {
    override fun invoke(): String = "Notes to delete: ${response.notesToDelete}"
}
