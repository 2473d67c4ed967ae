/*
 * Verifies a PIN against a reset token kept in state by posting both to the password verify
 * endpoint. An Initialize action must arrive first to store the token. Verify actions are ignored
 * until then, and also while a request is pending. On success it records an analytics event, emits
 * an event carrying the token returned by the server, and dismisses the dialog. On failure it
 * dismisses the dialog with an error message.
 */
package com.galnezo.reminderlist.features.user.password.verify

import app.theme.emptyAsNull
import app.theme.fromResource
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.analytics.Events
import com.galnezo.reminderlist.analytics.track
import com.galnezo.reminderlist.core.StateViewModel
import com.galnezo.reminderlist.core.UiActions.UiAction
import com.galnezo.reminderlist.core.networking.Requests
import com.galnezo.reminderlist.core.networking.model.user.verify.VerifyPinRequest
import com.galnezo.reminderlist.core.networking.model.user.verify.VerifyPinResponse
import com.galnezo.reminderlist.util.getErrorMessage
import com.galnezo.reminderlist.widgets.presenter.DialogEvent

class VerifyPinViewModel : StateViewModel<VerifyPinState>(VerifyPinState()) {

    override fun handleAction(action: UiAction) {
        when (action) {
            is VerifyPinAction.Initialize -> {
                updateState(state.copy(initialized = true, token = action.token))
            }

            is VerifyPinAction.Verify -> {
                // Proceeds only with a usable token and no request in flight, so repeated taps
                // never start a second verification.
                if (state.token?.emptyAsNull() != null && !state.inProgress) {
                    // checkNotNull re-reads the property, because a smart cast does not carry over
                    // from the guard above.
                    verify(token = checkNotNull(state.token), pin = action.pin)
                }
            }
        }
    }

    private fun verify(token: String, pin: String) {
        // The flag is set before the coroutine launches, so a Verify arriving in the meantime is
        // rejected by the guard in handleAction.
        updateState(state.copy(inProgress = true))
        launch {
            sendEvent(DialogEvent.DismissSilently)

            val result = Requests.post<VerifyPinResponse>(
                "/password/verify",
                VerifyPinRequest(token, pin),
                true
            )

            // The flag is cleared on both success and failure, before branching on the result.
            updateState(state.copy(inProgress = false))

            if (result.isSuccess) {
                track(Events.userPasswordPinVerified())
                // The next step receives the token from the response, not the token that was sent.
                sendEvent(VerifyPinEvent.OpenCreatePassword(token = result.value.token))
                sendEvent(DialogEvent.Dismiss())
            } else {
                // Uses the error's own message when it has one, otherwise the resource string
                // passed as the fallback.
                sendEvent(
                    DialogEvent.Dismiss(
                        message = result.error.getErrorMessage(
                            fromResource(R.string.reset_password_verify_request_error)
                        )
                    )
                )
            }
        }
    }

}
