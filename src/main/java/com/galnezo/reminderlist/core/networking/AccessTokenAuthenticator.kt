/*
 * Recovers OkHttp requests that were rejected while using a Bearer token. authenticate reads a
 * retry counter from the request's own header, then authenticateRequest, under a lock, either
 * reuses a token an earlier refresh already stored or calls refreshAccessToken. That method posts
 * the refresh token to /refresh on the plain client and saves the new access token in the
 * UserSession. The rebuilt request carries the new Bearer header and a higher counter; a null
 * outcome, or a counter above three, starts a forced logout in the background.
 */
package com.galnezo.reminderlist.core.networking

import com.galnezo.reminderlist.data.json.JsonParser
import com.galnezo.reminderlist.core.networking.model.user.register.RefreshTokenResponse
import com.galnezo.reminderlist.features.user.LogoutHelper
import com.galnezo.reminderlist.features.user.UserSession
import com.galnezo.reminderlist.util.logDebug
import com.galnezo.reminderlist.util.logException
import com.galnezo.reminderlist.util.logInfo
import com.squareup.moshi.JsonDataException
import app.theme.emptyAsNull
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.Authenticator
import okhttp3.Headers
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import java.io.IOException

class AccessTokenAuthenticator(private val userStore: UserSession) : Authenticator {

    /**
     * Only requests whose Authorization header starts with the case-sensitive prefix Bearer
     * qualify; a missing header yields false.
     */
    private fun isBearerRequest(response: Response): Boolean {
        val authHeader = response.request.header("Authorization")
        return authHeader?.startsWith("Bearer") ?: false
    }

    /**
     * Synchronized so concurrent 401s run one at a time: the first one refreshes and stores the
     * token, and each later caller then sees its header differ from the stored token and is
     * rewritten without a second refresh.
     */
    @Synchronized
    private fun authenticateRequest(request: Request, retryCount: Int): Request? {
        // Make sure user is still logged in
        // The app may have logged out user by force
        if (!userStore.isSignedIn) {
            logInfo { "User is not logged in. The app may have logged out user by force." }
            return null
        }

        val requestAuthToken = request.header("Authorization")

        // An empty stored value counts as absent, which skips the comparison and goes straight to
        // a refresh.
        val storedToken = userStore.getString("access_token")?.let { it.emptyAsNull() }
        if (storedToken != null) {
            if ("Bearer $storedToken" != requestAuthToken) {
                // We may have refreshed the token, but the request was made before we refreshed it
                // So current request may use old Bearer token that is already invalid
                // Let's update request's token first
                logDebug { "Request Access Token and Store Access Token don't match. We may have refreshed token." }
                return rewriteRequest(request, retryCount, storedToken)
            }
        }

        // The current request's Bearer matches the app's stored Bearer Token
        // Try refreshing the token
        val accessToken: String? = refreshAccessToken()
        if (accessToken != null) {
            // Refreshed the token - Let's re-do the request
            logDebug { "Fetched new token. Re-do request: ${request.url}" }
            return rewriteRequest(request, retryCount, accessToken)
        }

        // Failed to get new refresh token
        logInfo { "Unable to get new refresh token" }
        return null
    }

    private fun refreshAccessToken(): String? {

        // Without a non-empty refresh token no call is made and null is returned.
        val refreshToken: String? = userStore.getString("refresh_token")?.let { it.emptyAsNull() }

        if (refreshToken != null) {

            val builder = Headers.Builder()
            builder.add("Authorization", "Bearer $refreshToken")
            val headers = builder.build()

            val requestBuilder = RequestFactory.newRequest("/refresh")
            requestBuilder.headers(headers)
            requestBuilder.post(RequestFactory.toRequestBody(null))

            // The plain client has no authenticator, so a rejected refresh call returns its
            // response here instead of re-entering this class.
            val client = HttpClientProvider.getPlainClient()
            val httpRequest = requestBuilder.build()

            val responseResult: NetworkResult<RefreshTokenResponse> = try {
                val response = client.newCall(httpRequest).execute()
                val json = response.body?.string()
                val fromCache = response.cacheResponse != null

                val result: NetworkResult<RefreshTokenResponse>? =
                    if (response.isSuccessful && json != null) {
                        try {
                            JsonParser.moshi.adapter(RefreshTokenResponse::class.java)
                                .fromJson(json)
                                ?.let { value -> NetworkResult.success(value, fromCache) }
                        } catch (e: IOException) {
                            logException(e)
                            NetworkResult.failure(NetworkError.JsonError(e))
                        } catch (e: JsonDataException) {
                            NetworkResult.failure(NetworkError.JsonError(e))
                        }
                    } else null

                // Reached for non-2xx responses, for a missing body, and for a 2xx body that
                // parses to JSON null; the body, or {} when absent, is read as a UserError and
                // paired with the status code.
                result ?: run {
                    val errorBody = json ?: "{}"
                    try {
                        val userError =
                            JsonParser.moshi.adapter(UserError::class.java)
                                .fromJson(errorBody)
                        NetworkResult.failure(NetworkError.HttpError(response.code, userError))
                    } catch (e: IOException) {
                        NetworkResult.failure(NetworkError.JsonError(e))
                    } catch (e: JsonDataException) {
                        NetworkResult.failure(NetworkError.JsonError(e))
                    }
                }
            } catch (e: IOException) {
                NetworkResult.failure(NetworkError.GenericError(e))
            }

            if (responseResult.isSuccess) {
                logDebug { "Received a new token" }

                // An empty or missing accessToken is not stored and yields null, which the caller
                // treats as a failed refresh.
                val newToken = responseResult.getValue().accessToken?.emptyAsNull()
                if (newToken != null) {
                    userStore.putEncrypted("access_token", newToken)
                }

                return newToken
            }
        }

        return null
    }

    private fun getRetryCount(response: Response): Int {
        // The counter lives in the request itself; a missing or non-numeric header reads as 0.
        return response.request.header("xTaskitoRetryCount")?.toIntOrNull() ?: 0
    }

    private fun rewriteRequest(
        request: Request,
        retryCount: Int,
        accessToken: String
    ): Request {
        logDebug { "Rewrite request - retyr count - $retryCount" }
        val builder = request.newBuilder()
        // Existing values are removed first because addHeader appends, which would otherwise leave
        // two Authorization or two counter headers.
        builder.removeHeader("Authorization")
        builder.removeHeader("xTaskitoRetryCount")
        builder.addHeader("Authorization", "Bearer $accessToken")
        builder.addHeader("xTaskitoRetryCount", retryCount.toString())
        return builder.build()
    }

    /**
     * OkHttp calls this when the server answers 401; returning null hands the 401 back to the
     * caller, while a returned request is sent in its place.
     */
    override fun authenticate(route: Route?, response: Response): Request? {
        logDebug { "==== Authentication error for ${response.request.url} =================" }
        logDebug { "current request has token: ${response.request.header("Authorization") != null}" }

        if (!isBearerRequest(response)) {
            logDebug { "No Bearer Token found for ${response.request.url}" }
            return null
        }

        val retryCount = getRetryCount(response)
        // Trace: the first 401 has no counter (0), so the retry carries 1; later 401s raise it to
        // 2, 3 and 4, and a 401 on the request carrying 4 ends here, after four retries in all.
        if (retryCount > 3) {
            // Give up after 3 retry attempts
            logInfo { "Tried request - ${response.request.url} retry $retryCount times but failed. Logging out the user." }
            // Logout is launched, not awaited, so this method returns at once on the OkHttp
            // thread.
            GlobalScope.launch {
                LogoutHelper.performLogout(true)
            }
            return null
        }

        // A null here covers a signed-out user as well as a failed refresh, and both lead to the
        // same logout.
        val newRequest = authenticateRequest(response.request, retryCount + 1)
        if (newRequest == null) {
            logInfo { "Unable to get refresh token to work. Log out now." }
            GlobalScope.launch {
                LogoutHelper.performLogout(true)
            }
        }

        return newRequest
    }
}
