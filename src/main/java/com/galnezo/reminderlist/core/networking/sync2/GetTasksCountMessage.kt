package com.galnezo.reminderlist.core.networking.sync2

import com.galnezo.reminderlist.core.networking.model.GetRepeatingTaskResponse

/**
 * Log message that reports how many tasks a GET repeating task response holds, read from the
 * response each time it is invoked.
 */
internal class GetTasksCountMessage(
    private val response: GetRepeatingTaskResponse
) : () -> String {

    override fun invoke(): String =
        "GET Tasks: ${response.tasks.size}"
}
