/*
 * Builds the registration request sent for either a password sign-up or a token sign-up. Both
 * functions collect the same context: the session's user id, the FCM token and referral code from
 * the settings preferences, a JSON description of the device, and the locale of the running
 * application. They differ only in which credential they fill; the other credential is set to
 * null. Nothing is cached between calls, so each request reads the current values.
 */
package com.galnezo.reminderlist.features.user.register

import app.theme.emptyAsNull
import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.core.networking.model.user.register.RegisterRequest
import com.galnezo.reminderlist.settings.prefs.SettingsPreferences
import com.galnezo.reminderlist.features.user.UserSession
import com.galnezo.reminderlist.util.getLocale

/**
 * Builds [RegisterRequest] payloads from the [UserStore] state and the stored settings.
 */
object RegisterRequestFactory {
    /**
     * Puts the password into the request and leaves token null. Any other field changed here must
     * be changed in createTokenRequest too, because the two bodies repeat each other.
     */
    fun createPasswordRequest(
        userStore: UserSession,
        email: String,
        password: String
    ): RegisterRequest {
        val id = userStore.getUserId()
        val preferences = SettingsPreferences.settings
        val fcmToken = preferences.getFcmToken()
        // Reads the key with an empty string as its default and passes the result through
        // emptyAsNull.
        val referralCode = preferences.getString("referral_code", "").emptyAsNull()
        // Needs the application instance to be available, because requireInstance is called here
        // and again on the next line.
        val deviceInfo = DeviceInfo.toJson(ReflogApp.requireInstance())
        val locale = ReflogApp.requireInstance().getLocale().toString()
        return RegisterRequest(
            email = email,
            password = password,
            token = null,
            userId = id,
            fcmToken = fcmToken,
            device = deviceInfo,
            locale = locale,
            referralCode = referralCode
        )
    }

    /**
     * Same as createPasswordRequest, but idToken goes into token and password is null.
     */
    fun createTokenRequest(
        userStore: UserSession,
        email: String,
        idToken: String
    ): RegisterRequest {
        val id = userStore.getUserId()
        val preferences = SettingsPreferences.settings
        val fcmToken = preferences.getFcmToken()
        val referralCode = preferences.getString("referral_code", "").emptyAsNull()
        val deviceInfo = DeviceInfo.toJson(ReflogApp.requireInstance())
        val locale = ReflogApp.requireInstance().getLocale().toString()
        return RegisterRequest(
            email = email,
            password = null,
            token = idToken,
            userId = id,
            fcmToken = fcmToken,
            device = deviceInfo,
            locale = locale,
            referralCode = referralCode
        )
    }
}
