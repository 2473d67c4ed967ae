package com.galnezo.reminderlist.core.networking.sync2

import com.galnezo.reminderlist.core.networking.model.GetRepeatingTaskResponse

/**
 * Log message with the tag count of a GET response; it prints null when the response carries no
 * tags.
 */
internal class TagsCountMessage(
    private val response: GetRepeatingTaskResponse
) : () -> String {

    override fun invoke(): String =
        "Tags: ${response.tags?.size}"
}
