/*
 * Runs a one-shot login sync: a StartSync action sets isLoading, waits briefly, then has LoginSync
 * download data while logging per-model counts. It records failure in state and emits
 * SyncSucceeded only when the sync reports success.
 */
package com.galnezo.reminderlist.features.user.login

import com.galnezo.reminderlist.core.StateViewModel
import com.galnezo.reminderlist.core.UiActions.UiAction
import com.galnezo.reminderlist.core.networking.sync2.LoginSync
import com.galnezo.reminderlist.util.logDebug
import kotlinx.coroutines.delay

class LoginSyncViewModel : StateViewModel<LoginState>(LoginState()) {

    private val syncRepository = LoginSync()

    override fun handleAction(action: UiAction) {
        if (action is LoginAction.StartSync) {
            startSync()
        }
    }

    private fun startSync() {
        // Drops a StartSync that arrives while isLoading is already true.
        if (state.isLoading) return

        launch {
            updateState(state.copy(isLoading = true))
            delay(200)

            val result = syncRepository.startSync { model, count ->
                logDebug { "$model downloaded: $count" }
            }

            updateState(state.copy(isLoading = false, failed = !result))

            if (result) {
                sendEvent(LoginEvent.SyncSucceeded)
            }
        }
    }
}
