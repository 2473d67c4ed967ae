/*
 * Defines the events a view model emits to end a loading state: Dismiss carries an optional
 * message to show, and DismissSilently carries none. The companion builders turn strings, network
 * errors and results into a message, with a generic request error as the fallback.
 */
package com.galnezo.reminderlist.widgets.presenter

import app.theme.SnackbarMessage
import app.theme.emptyAsNull
import app.theme.fromCharSequence
import app.theme.fromResource
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.TransientEvents
import com.galnezo.reminderlist.core.networking.NetworkError
import com.galnezo.reminderlist.core.networking.NetworkResult
import com.galnezo.reminderlist.util.getErrorMessage

sealed class DialogEvent : TransientEvents.TransientEvent {

    data class Dismiss(val message: SnackbarMessage? = null) : DialogEvent() {
        companion object {
            fun defaultMessage() = Dismiss(fromResource(R.string.generic_request_error_message))

            fun fromString(message: String?) : Dismiss {
                // Null input, or input that emptyAsNull turns into null, falls back to the generic
                // request error text.
                val snackbarMessage = message?.emptyAsNull()?.let { fromCharSequence(it) }
                    ?: fromResource(R.string.generic_request_error_message)

                return Dismiss(snackbarMessage)
            }

            fun fromError(error: NetworkError): Dismiss {
                val default = fromResource(R.string.generic_request_error_message)
                return Dismiss(error.getErrorMessage(default))
            }

            fun fromResult(result: NetworkResult<*>): Dismiss {
                val default = fromResource(R.string.generic_request_error_message)
                // A successful result still yields the generic error text, since only failures
                // have an error to read.
                return Dismiss(if (result.isFailure) result.getError().getErrorMessage(default) else default)
            }
        }
    }

    object DismissSilently : DialogEvent()
}
