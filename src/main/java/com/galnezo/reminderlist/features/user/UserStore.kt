/*
 * Keeps the signed-in user's id, email, tokens and flags, plus a generated device id, in one
 * process-wide preferences store. That store is the encrypted file when it can be opened and the
 * plain "user" file otherwise. getInstance builds the store lazily from the app instance, and all
 * reads and writes go through securePreferences, most of them committing synchronously. Signed-in
 * state is worked out on each read from the stored user fields and the access token, and
 * runIfLoggedIn gates work on it.
 */
package com.galnezo.reminderlist.features.user

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import app.theme.emptyAsNull
import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.analytics.AnalyticsEvent
import com.galnezo.reminderlist.analytics.track
import com.galnezo.reminderlist.util.logException
import java.util.UUID

/**
 * Holds API credentials and user id.
 * Provides [runIfLoggedIn] for functions that should not be run if the user
 * is not signed in.
 */
@SuppressLint("ApplySharedPref")
class UserStore private constructor(context: Context) : UserSession {
    companion object {
        private lateinit var _instance: UserStore

        /**
         * Synchronized so that concurrent first calls create a single instance.
         */
        fun getInstance(): UserStore = synchronized(this) {
            if (!::_instance.isInitialized) {
                _instance = UserStore(ReflogApp.requireInstance())
            }
            _instance
        }
    }

    private val plainPreferences: SharedPreferences = context.getSharedPreferences(
        "user",
        Context.MODE_PRIVATE
    )

    // Falls back to the plain preferences when the encrypted store cannot be opened
    private val securePreferences: SharedPreferences =
        if (plainPreferences.getBoolean("plain_fallback", false)) {
            plainPreferences
        } else {
            try {
                val masterKey = MasterKey.Builder(context.applicationContext)
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                    .build()

                EncryptedSharedPreferences.create(
                    context.applicationContext,
                    "user_secure",
                    masterKey,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                )
            } catch (e: Exception) {
                logException(e)
                // Persisting the flag makes every later construction use the plain file directly,
                // without trying encryption again.
                plainPreferences.edit { putBoolean("plain_fallback", true) }
                track(AnalyticsEvent("fallback_plain_user_store"))

                plainPreferences
            }
        }

    override fun putInt(key: String, value: Int) {
        // commit = true writes to disk before returning instead of applying in the background.
        securePreferences.edit(commit = true) {
            putInt(key, value)
        }
    }

    override fun saveUser(id: String, email: String) {
        securePreferences.edit(commit = true) {
            // Signing in clears any pending forced-logout notice set by clearUser(true).
            putBoolean("should_show_forced_logged_out_message", false)
            putString("user_id", id)
            putString("email", email)
        }
    }

    override val isSignedIn: Boolean
        get() = user != null && getString("access_token") != null

    override fun putString(key: String, token: String) {
        securePreferences.edit(commit = true) {
            putString(key, token)
        }
    }

    /**
     * Writes through the same preferences as putString, so the value is encrypted only when
     * securePreferences is the encrypted store.
     */
    override fun putEncrypted(key: String, value: String) = putString(key, value)

    override fun getString(key: String): String? =
        securePreferences.getString(key, null)?.emptyAsNull()

    override fun getUserId(): String {
            // The id is generated once and committed, so later calls return the same value;
            // clearUser leaves device_id in place, so it survives sign-out.
            val deviceId = securePreferences.getString("device_id", null)?.emptyAsNull()
            if (deviceId == null) {
                val randomDeviceId = UUID.randomUUID().toString()
                securePreferences.edit(commit = true) {
                    putString("device_id", randomDeviceId)
                }
                return randomDeviceId
            } else {
                return deviceId
            }
        }

    fun getBoolean(key: String, defValue: Boolean): Boolean =
        securePreferences.getBoolean(key, defValue)

    // forcedLogout marks that the user should be told they were signed out
    fun clearUser(forcedLogout: Boolean) {
        // Without forcedLogout the notice flag keeps whatever value it had and is not reset.
        securePreferences.edit(commit = true) {
            if (forcedLogout) {
                putBoolean("should_show_forced_logged_out_message", true)
            }
            remove("user_id")
            remove("email")
            remove("access_token")
            remove("refresh_token")
            remove("access_token_expiry")
        }
    }

    val user: UserSession.User?
        get() {
            val userId = securePreferences.getString("user_id", null)?.emptyAsNull()
                ?: return null
            val email = securePreferences.getString("email", null)?.emptyAsNull()
                ?: return null
            return UserSession.User(userId, email)
        }

    /**
     * Only a signed-in account can give its current password; after a reset (signed out) the new
     * one is created.
     */
    fun hasPassword(): Boolean = isSignedIn

    fun setBoolean(key: String, value: Boolean) {
        // Unlike the other writers, this applies asynchronously instead of committing.
        securePreferences.edit { putBoolean(key, value) }
    }

    /**
     * A null result means either the user is not signed in or fn itself returned null; sign-in is
     * checked once, before fn runs.
     */
    suspend fun <T> runIfLoggedIn(fn: suspend () -> T): T? =
        if (isSignedIn) {
            fn()
        } else {
            null
        }
}
