/*
 * Drives the account screen's state. A Refresh action checks for a signed-in user, marks the state
 * as loading with the locally known email, then fetches the profile in a coroutine. A successful
 * response, whether fresh or cached, fills in the email, display name and referral code and ends
 * loading. An error ends loading and may raise a message event. The shared isLoading flag stops a
 * second refresh from starting while one is running.
 */
package com.galnezo.reminderlist.features.user.account

import app.theme.emptyAsNull
import app.theme.fromCharSequence
import com.galnezo.reminderlist.core.StateViewModel
import com.galnezo.reminderlist.core.UiActions.UiAction
import com.galnezo.reminderlist.core.networking.Requests
import com.galnezo.reminderlist.core.networking.doOnError
import com.galnezo.reminderlist.core.networking.doOnSuccessWithCached
import com.galnezo.reminderlist.core.networking.getUserErrorMessage
import com.galnezo.reminderlist.core.networking.model.user.ProfileResponse
import com.galnezo.reminderlist.features.user.UserStore
import com.galnezo.reminderlist.data.billing.EntitlementStore
import com.galnezo.reminderlist.util.logDebug
import com.galnezo.reminderlist.util.logThrowable

class AccountViewModel : StateViewModel<AccountState>(AccountState()) {

    override fun handleAction(action: UiAction) {
        when(action) {
            is AccountPageAction.Refresh -> refresh()
        }
    }

    private fun refresh() {
        // Repeated refreshes are dropped while a request runs, because isLoading is cleared only
        // by the success or error handler in loadProfile.
        if(state.isLoading) {
            return
        }

        val localUser = UserStore.getInstance().user

        // No signed-in user: leave the screen
        if(localUser == null) {
            sendEvent(AccountEvent.HideScreen)
            return
        }

        // Shows the locally stored email at once so the screen has content before the profile
        // arrives. On success, the server's email replaces it.
        updateState(
            state.copy(
                isLoading = true,
                email = localUser.email
            )
        )

        loadProfile()
    }

    private fun loadProfile() {
        launch {
            val response = Requests.get<ProfileResponse>("/profile")

            response.doOnSuccessWithCached { body, cached ->
                logDebug { "response: $cached -- $body" }

                // Only fresh responses update the stored entitlement
                if(!cached) {
                    body.entitlement?.let {
                        EntitlementStore.getInstance().save(it)
                    }
                }

                updateState(
                    state.copy(
                        isLoading = false,
                        email = body.email,
                        displayName = body.displayName,
                        referralCode = body.referralCode
                    )
                )

            }

            response.doOnError { error ->
                updateState(state.copy(isLoading = false))
                // A null or empty message sends no event, so the user sees nothing, although the
                // error is still logged.
                error.getUserErrorMessage()?.emptyAsNull()?.let {
                    sendEvent(AccountEvent.ShowMessage(fromCharSequence(it)))
                }
                logThrowable(error)
            }
        }
    }
}
