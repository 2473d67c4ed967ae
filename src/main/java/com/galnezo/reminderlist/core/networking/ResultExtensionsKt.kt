package com.galnezo.reminderlist.core.networking

import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.features.user.UserStore
import com.galnezo.reminderlist.util.getLocale
import okhttp3.Headers

/**
 * Extension functions for common handling of network results and errors.
 */

/**
 * Execute `block` on success (value non-null), providing the value and cache status.
 */
fun <T> NetworkResult<T>.doOnSuccessWithCached(block: (T, isCached: Boolean) -> Unit): NetworkResult<T> {
    val v = value
    // A success with a null value skips the block silently, exactly like a failure does.
    if (isSuccess && v != null) {
        block(v, isCached())
    }
    return this
}

/** Get the error if the result failed, null otherwise. */
fun <T> NetworkResult<T>.getErrorOrNull(): NetworkError? = if (!isSuccess) error else null

/** Get the value if the result succeeded, null otherwise. */
fun <T> NetworkResult<T>.getOrNull(): T? = if (isSuccess) value else null

/**
 * Get user-facing error message from a NetworkError.
 * Returns HttpError.userError.msg for an HttpError, the error message for a NotConnectedError,
 * null otherwise.
 */
fun NetworkError.getUserErrorMessage(): String? {
    val userErrorMessage = if (this is NetworkError.HttpError) {
        // An HttpError without a userError yields null, never its own raw message.
        this.userError?.msg
    } else if (this is NetworkError.NotConnectedError) {
        this.message
    }else{
        null
    }
    return userErrorMessage
}

/** Execute `block` on error if present. Returns the original result for chaining. */
fun <T> NetworkResult<T>.doOnError(block: ((NetworkError) -> Unit)?): NetworkResult<T> {
    // A failure with a null handler is ignored; the result is returned unchanged either way.
    if (!isSuccess && block != null) block(error)
    return this
}

/**
 * Build headers with user context for dynamic header construction.
 *
 * All the constant parts of header setup (Device, Accepted-Language, App-Type, App-Version)
 * are centralized here. Only the Authorization header varies by token availability.
 *
 * @return Headers with all context-specific headers and optional Authorization
 */
fun buildHeaders(useAuth: Boolean): Headers {
    val userStore = UserStore.getInstance()

    return Headers.Builder()
        .apply {
            add("Device", userStore.getUserId())
            add("Accepted-Language", ReflogApp.requireInstance().getLocale().toString())
            add("App-Type", "Taskito Android")
            add("App-Version", "0.8.7")
            // Authorization is added only when requested and an access token is stored; otherwise
            // the headers are built without it and no error is raised.
            if (useAuth) {
                userStore.getString("access_token")?.let {
                    this.add("Authorization", "Bearer $it")
                }
            }
        }
        .build()
}

/** Execute `block` on success (value non-null). Returns the original result for chaining. */
fun <T> NetworkResult<T>.doOnSuccess(block: (T) -> Unit): NetworkResult<T> =
    doOnSuccessWithCached { value, _ -> block(value) }
