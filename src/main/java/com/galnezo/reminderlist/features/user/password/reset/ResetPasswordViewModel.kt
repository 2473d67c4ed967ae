/*
 * Runs the reset request. It marks the state busy, posts the email to the password reset endpoint
 * and, on success, records an analytics event and emits OpenVerification with the returned token.
 * On failure it turns the result into an error dialog event. The fragment drives it only through
 * RequestReset and reads inProgress from its state.
 */
package com.galnezo.reminderlist.features.user.password.reset

import com.galnezo.reminderlist.analytics.Events
import com.galnezo.reminderlist.analytics.track
import com.galnezo.reminderlist.core.StateViewModel
import com.galnezo.reminderlist.core.UiActions.UiAction
import com.galnezo.reminderlist.core.networking.Requests
import com.galnezo.reminderlist.core.networking.model.user.verify.GeneratePinResponse
import com.galnezo.reminderlist.core.networking.model.user.verify.ResetPasswordRequest
import com.galnezo.reminderlist.widgets.presenter.DialogEvent

class ResetPasswordViewModel : StateViewModel<ResetPasswordState>(ResetPasswordState()) {

    private fun requestReset(email: String) {
        // Set before the coroutine starts, so a RequestReset arriving while this request runs is
        // dropped by handleAction.
        updateState(state.copy(inProgress = true))

        launch {
            sendEvent(DialogEvent.DismissSilently)

            val result = Requests.post<GeneratePinResponse>(
                "/password/reset",
                ResetPasswordRequest(email),
                true,
            )

            // Cleared on both outcomes before the result events are sent, so the button is enabled
            // again even after a failure.
            updateState(state.copy(inProgress = false))

            if (result.isSuccess) {
                track(Events.userPasswordChangeRequested())

                sendEvent(DialogEvent.Dismiss())
                sendEvent(ResetEvent.OpenVerification(email, result.value.token))
            } else {
                sendEvent(DialogEvent.Dismiss.fromResult(result))
            }
        }
    }

    override fun handleAction(action: UiAction) {
        when (action) {
            is ResetAction.RequestReset -> {
                if (state.inProgress) return

                requestReset(action.email)
            }
        }
    }
}
