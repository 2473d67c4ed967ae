package com.galnezo.reminderlist.core.networking

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

/**
 * JSON requests to the sync server, run on the IO dispatcher with the auth client. useAuth adds
 * the stored access token as a Bearer header. Offline, nothing is sent and the result is a
 * noConnection failure.
 */
object Requests {

    suspend inline fun <reified T> get(
        path: String,
        vararg params: Pair<String, String>,
        useAuth: Boolean = true
    ): NetworkResult<T> = send(T::class.java) {
        RequestFactory.get(path, *params, headers = buildHeaders(useAuth))
    }

    suspend inline fun <reified T> post(path: String, body: Any?, useAuth: Boolean = true): NetworkResult<T> =
        send(T::class.java) { withBody(path, "POST", body, useAuth) }

    suspend inline fun <reified T> put(path: String, body: Any?, useAuth: Boolean = true): NetworkResult<T> =
        send(T::class.java) { withBody(path, "PUT", body, useAuth) }

    suspend inline fun <reified T> delete(path: String, body: Any?, useAuth: Boolean = true): NetworkResult<T> =
        send(T::class.java) { withBody(path, "DELETE", body, useAuth) }

    fun withBody(path: String, method: String, body: Any?, useAuth: Boolean): Request =
        RequestFactory.newRequest(path)
            .headers(buildHeaders(useAuth))
            .method(method, RequestFactory.toRequestBody(body))
            .build()

    suspend fun <T> send(type: Class<T>, request: () -> Request): NetworkResult<T> =
        withContext(Dispatchers.IO) {
            if (NetworkConnectivity.isConnected()) {
                HttpClientProvider.getAuthClient().execute(request(), type)
            } else {
                NetworkResult.failure(NetworkError.noConnection())
            }
        }
}
