/*
 * Sealed Throwable hierarchy for request failures: GenericError and JsonError wrap transport and
 * parsing exceptions as causes, HttpError carries the server's parsed UserError and takes its
 * message from msg or an empty string, and NotConnectedError carries only a message, which
 * noConnection reads from a string resource.
 */
package com.galnezo.reminderlist.core.networking

import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.ReflogApp

sealed class NetworkError private constructor(message: String?, cause: Throwable?) : Throwable(message, cause) {

    class GenericError(error: Exception) : NetworkError("generic error", error)
    class JsonError(error: Exception) : NetworkError("json error", error)
    class HttpError(code: Int, val userError: UserError?) : NetworkError(userError?.msg ?: "", null)
    class NotConnectedError(message: String) : NetworkError(message, null)

    companion object NetworkErrorFactory {
        fun noConnection(): NotConnectedError {
            // Reads a string resource through ReflogApp.requireInstance(), so the app instance must
            // exist.
            return NotConnectedError(ReflogApp.requireInstance().getString(R.string.network_not_connected_message))
        }
    }
}
