package com.galnezo.reminderlist.core.networking

import com.galnezo.reminderlist.util.logInfo

/**
 * Logs network errors, prefixed with the given tag.
 */
class ErrorLogger(private val tag: String) : (NetworkError) -> Unit {

    override fun invoke(error: NetworkError) {
        // Only the message is logged; the error's type and any other fields are dropped.
        logInfo { "$tag error: ${error.message}" }
    }
}
