/*
 * Runs a PIN verification flow for an account action. Initialize checks that a user is stored and
 * the action is known, marks the state initialized and asks the server to generate a PIN, keeping
 * the returned token in state. VerifyPin posts the entered PIN with that token, and Dismiss asks
 * for generation again. Progress, token and retry count live in state, while navigation and dialog
 * closing go out as one-shot events.
 */
package com.galnezo.reminderlist.features.user.account.verify

import com.galnezo.reminderlist.analytics.Events
import com.galnezo.reminderlist.analytics.track
import com.galnezo.reminderlist.core.StateViewModel
import com.galnezo.reminderlist.core.UiActions.UiAction
import com.galnezo.reminderlist.core.networking.Requests
import com.galnezo.reminderlist.core.networking.doOnError
import com.galnezo.reminderlist.core.networking.doOnSuccess
import com.galnezo.reminderlist.core.networking.model.user.verify.GeneratePinResponse
import com.galnezo.reminderlist.core.networking.model.user.verify.VerifyPinRequest
import com.galnezo.reminderlist.core.networking.model.user.verify.VerifyPinResponse
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.features.user.UserStore
import com.galnezo.reminderlist.features.user.account.AccountAction
import com.galnezo.reminderlist.util.getErrorMessage
import com.galnezo.reminderlist.widgets.presenter.DialogEvent
import app.theme.emptyAsNull
import app.theme.fromResource

class VerificationViewModel :
        StateViewModel<VerificationState>(
                VerificationState()
        ) {

  private fun generatePin() {
    // Skip while a token from an earlier generation is still held.
    if (!state.token.isNullOrBlank()) return
    // Every generation attempt, including retries from Dismiss, clears the token, shows progress
    // and adds one to generateRetryCount, so the count reads 1 after the first call.
    launch {
      updateState(
              state.copy(
                      token = null,
                      fetchTokenInProgress = true,
                      generateRetryCount = state.generateRetryCount + 1,
              )
      )
      Requests.post<GeneratePinResponse>("/pin/generate/${state.action.tag()}", null, true)
              .doOnSuccess {
                Events.userPinGenerationSuccess(state.action.tag()).track()
                updateState(
                        state.copy(
                                token = it.token,
                                fetchTokenInProgress = false,
                        )
                )
              }
              .doOnError {
                // On failure the token stays null, so a later Dismiss passes the guard above and
                // retries.
                Events.userPinGenerationFailed(state.action.tag()).track()
                updateState(
                        state.copy(
                                token = null,
                                fetchTokenInProgress = false,
                        )
                )
              }
    }
  }

  private fun onVerifyAction(action: VerificationAction.Initialize) {
    // A repeated Initialize is ignored and starts no second generation.
    if (state.initialized) return
    val user = UserStore.getInstance().user
    if (user == null || action.action == AccountAction.UNKNOWN) {
      sendEvent(VerificationEffect.NavigateBack)
    } else {
      // State is written before generatePin runs, because generatePin builds its URL from action
      // and needs a null token to pass its guard.
      setStateNow(
              state.copy(
                      fetchTokenInProgress = true,
                      action = action.action,
                      token = null,
                      initialized = true,
              )
      )
      generatePin()
    }
  }

  private fun verifyPin(pin: String) {
    val updatedState = state
    // Before a token arrives, or after generation failed, an entered PIN is dropped without
    // feedback.
    val token = updatedState.token ?: return
    val verifyToken = token.emptyAsNull()
    // Nothing is sent unless the token and PIN are non-blank and the action is known.
    if (!verifyToken.isNullOrBlank() &&
                    state.action != AccountAction.UNKNOWN &&
                    pin.isNullOrBlank().not()
    ) {
      sendEvent(DialogEvent.DismissSilently)
      launch {
        Requests.post<VerifyPinResponse>(
                        "/pin/verify/${state.action.tag()}",
                        VerifyPinRequest(verifyToken, pin),
                        true
                )
                .doOnSuccess {
                  // The token returned by verification, not the generation token, is handed on
                  // with the action.
                  sendEvent(VerificationEffect.ProceedToAction(it.token, state.action))
                  sendEvent(DialogEvent.Dismiss())
                  Events.userPinVerificationSuccess(state.action.tag()).track()
                }
                .doOnError {
                  // On failure the dialog closes with a message from getErrorMessage, which is
                  // given the reset-password verify string as its fallback.
                  sendEvent(
                          DialogEvent.Dismiss(
                                  it.getErrorMessage(
                                          fromResource(R.string.reset_password_verify_request_error)
                                  )
                          )
                  )
                  Events.userPinVerificationFailed(state.action.tag()).track()
                }
      }
    }
  }

  override fun handleAction(action: UiAction) {
    // Other UiAction types fall through without effect.
    when (action) {
      is VerificationAction.Initialize -> onVerifyAction(action)
      is VerificationAction.VerifyPin -> verifyPin(action.pin)
      is VerificationAction.Dismiss -> generatePin()
    }
  }
}
