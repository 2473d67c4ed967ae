/*
 * Drives the password create-or-change dialog: Initialize stores a token as the current password,
 * ShowError records an error, and Submit starts createPassword. createPassword flags the state as
 * submitting, then in a coroutine sends the request for the stored user id to one endpoint. When
 * the request returns, the state records the outcome, and dialog events, a banner effect and an
 * analytics event follow.
 */
package com.galnezo.reminderlist.features.user.password.create

import com.galnezo.reminderlist.analytics.Events
import com.galnezo.reminderlist.analytics.track
import com.galnezo.reminderlist.core.StateViewModel
import com.galnezo.reminderlist.core.UiActions.UiAction
import com.galnezo.reminderlist.core.networking.Requests
import com.galnezo.reminderlist.features.user.UserStore
import com.galnezo.reminderlist.features.user.login.CreatePasswordRequest
import com.galnezo.reminderlist.features.user.login.CreatePasswordResponse
import com.galnezo.reminderlist.widgets.presenter.DialogEvent

class CreatePasswordViewModel : StateViewModel<CreatePasswordState>(state = CreatePasswordState()) {

    override fun handleAction(action: UiAction) {
        when (action) {
            is CreatePasswordAction.ShowError -> if (!state.isSubmitting) {
                updateState(
                    state.copy(
                        showError = true,
                        errorMessage = action.message,
                        isErrorMessageNull = action.message == null,
                    )
                )
            }

            is CreatePasswordAction.Submit -> {
                if (!state.isErrorMessageNull) {
                    createPassword(
                        currentPassword = state.currentPassword,
                        newPassword = action.newPassword,
                        confirm = action.confirm,
                        notify = action.notify,
                    )
                }
            }

            is CreatePasswordAction.Initialize -> updateState(state.copy(currentPassword = action.token))

            else -> Unit
        }
    }

    private fun createPassword(currentPassword: String?, newPassword: String, confirm: String, notify: Boolean) {
        // Set before the coroutine starts so ShowError is blocked immediately; isSuccess is reset
        // so a previous success does not linger.
        updateState(state.copy(isSubmitting = true, isSuccess = false))

        launch {
            sendEvent(DialogEvent.DismissSilently)

            val user = UserStore.getInstance()
            val userId = user.getUserId()

            // notify is sent as an integer flag, so true becomes 1 and false becomes 0.
            val request = CreatePasswordRequest(
                currentPass = currentPassword,
                password = newPassword,
                passwordConfirm = confirm,
                userId = userId,
                notify = if (notify) 1 else 0,
            )

            // Users without a password are sent a POST, users with one a PUT.
            val result = if (!user.hasPassword()) {
                Requests.post<CreatePasswordResponse>("/password/update", request, true)
            } else {
                Requests.put<CreatePasswordResponse>("/password/update", request)
            }

            // Cleared on both outcomes, which lets ShowError through again after a failure.
            updateState(state.copy(isSubmitting = false, isSuccess = result.isSuccess))

            if (result.isSuccess) {
                sendEvent(DialogEvent.Dismiss())
                sendEvent(CreatePasswordEffect.AddOnBanner)
                track(Events.userPasswordChanged())
            } else {
                // On failure the dismissal is built from the result itself rather than the plain
                // Dismiss used on success.
                sendEvent(DialogEvent.Dismiss.fromResult(result))
            }
        }
    }
}
