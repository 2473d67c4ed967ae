/*
 * Drives the sign-in screen. handleAction routes email login, email registration, Google login or
 * registration, and access-code checks to private methods, and each one posts to the backend
 * inside launch. Login and registration set inProgress before the request. handleAuthResult then
 * clears it, stores the returned user, tokens, expiry and entitlement, logs analytics, and emits a
 * dismiss dialog event plus a RegisterResult. A failure instead emits a dismiss event carrying an
 * error message. The state's hasEarlyAccess flag is set at construction and refreshed after a
 * validated access code.
 */
package com.galnezo.reminderlist.features.user.register

import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.analytics.Events
import com.galnezo.reminderlist.analytics.track
import com.galnezo.reminderlist.core.StateViewModel
import com.galnezo.reminderlist.core.UiActions.UiAction
import com.galnezo.reminderlist.data.billing.EntitlementStore
import com.galnezo.reminderlist.core.networking.NetworkResult
import com.galnezo.reminderlist.core.networking.Requests
import com.galnezo.reminderlist.core.networking.getOrNull
import com.galnezo.reminderlist.core.networking.model.user.register.RegisterResponse
import com.galnezo.reminderlist.core.networking.model.user.register.VerifyAccessCodeResponse
import com.galnezo.reminderlist.settings.prefs.SettingsPreferences
import com.galnezo.reminderlist.features.user.UserSession
import com.galnezo.reminderlist.features.user.UserStore
import com.galnezo.reminderlist.features.user.register.google.GoogleLogin
import com.galnezo.reminderlist.features.user.register.google.GoogleLoginData
import com.galnezo.reminderlist.features.user.register.google.GoogleSignInHandler
import com.galnezo.reminderlist.util.getErrorMessage
import com.galnezo.reminderlist.widgets.presenter.DialogEvent
import app.theme.fromCharSequence
import app.theme.fromResource

/**
 * ViewModel for handling user login and registration with email or Google sign in,
 * and for verifying access codes.
 */
class UserRegisterViewModel(
    private val userStore: UserSession,
) : StateViewModel<RegisterState>(RegisterState()) {

    private fun login(email: String, password: String) {
        updateState(state.copy(inProgress = true))

        launch {
            // Closes the open dialog without a message before posting, because handleAuthResult
            // reports the outcome later through a second Dismiss event.
            sendEvent(DialogEvent.DismissSilently)
            val request = RegisterRequestFactory.createPasswordRequest(userStore, email, password)
            val result = Requests.post<RegisterResponse>("/login", request, true)
            handleAuthResult(result, "email", show_message = true)
        }
    }

    private fun loginWithGoogle(data: GoogleLoginData) {
        updateState(state.copy(inProgress = true))
        launch {
            sendEvent(DialogEvent.DismissSilently)
            val request = RegisterRequestFactory.createTokenRequest(userStore, data.email, data.token)
            val isLogin = data.isFromLogin()
            // isFromLogin chooses the endpoint here. It is also passed as show_message, which
            // decides whether a failure logs and shows the login or the register error.
            val method = if (isLogin) "/login/google" else "/register/google"
            val result = Requests.post<RegisterResponse>(method, request, true)

            // When handleAuthResult returns false, the Google sign-in handler is notified through
            // onLoginFailed. The email paths have no such extra step.
            if (!handleAuthResult(result, "google", show_message = data.isFromLogin())) {
                GoogleSignInHandler.getInstance().onLoginFailed()
            }
        }
    }

    /**
     * Shared by every auth path. It clears inProgress first, even on failure, so the spinner stops
     * whatever the outcome. It returns whether the result succeeded so callers can add their own
     * failure handling.
     */
    private fun handleAuthResult(
        result: NetworkResult<RegisterResponse>,
        source: String,
        show_message: Boolean,
    ): Boolean {
        updateState(state.copy(inProgress = false))
        val success = result.isSuccess

        if (success) {
            val payload = result.value
            userStore.saveUser(payload.user.id, payload.user.email)
            userStore.putEncrypted("access_token", payload.accessToken)
            userStore.putEncrypted("refresh_token", payload.refreshToken)

            // The expiry arrives as text and may carry decimals. For example, "3600.9" becomes
            // 3600.9 and then 3600. Null or non-numeric text yields null, and no expiry is
            // written.
            val token_expiry = payload.accessTokenExpiry
                ?.toDoubleOrNull()
                ?.toInt()
            if (token_expiry != null) {
                userStore.putInt("access_token_expiry", token_expiry)
            }

            // An entitlement is saved only when the response includes one. Otherwise the stored
            // entitlement is left untouched.
            val entitlement = payload.entitlement
            if (entitlement != null) {
                EntitlementStore.getInstance().save(entitlement)
            }

            // Type 1 logs a sign-up and any other type logs a login. newUser below, however, is
            // true for any nonzero type, so type 2 logs a login yet reports newUser = true.
            val signUp = payload.type == 1
            if (signUp) {
                Events.logSignUp(source)
            } else {
                Events.logLogin(source)
            }
            sendEvent(DialogEvent.Dismiss())
            sendEvent(RegisterResult.Success(newUser = payload.type != 0))
        } else {
            // show_message is true for email login and Google login, and false for email
            // registration.
            if (show_message) {
                track(Events.userLoginError(source))
            } else {
                track(Events.userRegisterError(source))
            }

            // getErrorMessage receives the error together with either the login or the
            // registration resource text, matching the analytics branch above.
            val message = result.error.getErrorMessage(
                if (show_message) fromResource(R.string.user_login_error_message)
                else fromResource(R.string.user_register_error_message)
            )
            sendEvent(DialogEvent.Dismiss(message = message))
        }
        return success
    }

    private fun register(email: String, password: String) {
        updateState(state.copy(inProgress = true))
        launch {
            sendEvent(DialogEvent.DismissSilently)
            val request = RegisterRequestFactory.createPasswordRequest(userStore, email, password)
            val result = Requests.post<RegisterResponse>("/register", request, true)
            handleAuthResult(result, "email", show_message = false)
        }
    }

    /**
     * Unlike the auth paths, this never sets or clears inProgress.
     */
    private fun verifyAccessCode(code: String) {
        launch {
            sendEvent(DialogEvent.DismissSilently)
            val result = Requests.post<VerifyAccessCodeResponse>("/access_code/verify", mapOf("code" to code), false)
            val response = result.getOrNull()
            if (response != null) {
                // Only validated == 1 counts as success. The code and flag are written to settings
                // before the state is refreshed.
                if (response.validated == 1) {
                    SettingsPreferences.settings.putString("referral_code", code)
                    SettingsPreferences.settings.putInt("referral_code_validated", 1)
                    updateState(state.copy(hasEarlyAccess = isEnabled()))
                    track(Events.syncEarlyAccessValidated())
                } else {
                    track(Events.syncEarlyAccessValidationFailed())
                }
                // Both outcomes show the server's message, and a null message becomes empty text.
                sendEvent(DialogEvent.Dismiss(message = fromCharSequence(response.message.orEmpty())))
            } else {
                // getOrNull gives null when the request failed, so the dialog is closed with a
                // message derived from the error.
                sendEvent(DialogEvent.Dismiss.fromError(result.error))
            }
        }
    }

    override fun handleAction(action: UiAction) {
        when (action) {
            is RegisterAction.Reset -> {
                // Reset emits Dismissed only when the UserStore singleton reports a signed-in
                // user. Otherwise the action does nothing.
                if (UserStore.getInstance().isSignedIn) {
                    sendEvent(RegisterResult.Dismissed)
                }
            }

            is RegisterAction.Register -> {
                register(action.email, action.password)
            }

            is GoogleLogin -> {
                loginWithGoogle(action.data)
            }

            is RegisterAction.Login -> {
                login(action.email, action.password)
            }

            is RegisterAction.VerifyAccessCode -> {
                verifyAccessCode(action.code)
            }
        }
    }

    init {
        // isEnabled always returns true, so hasEarlyAccess starts true regardless of any stored
        // referral code.
        updateState(state.copy(hasEarlyAccess = isEnabled()))
    }

    // Early access is always available.
    private fun isEnabled(): Boolean {
        return true
    }
}
