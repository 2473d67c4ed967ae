package com.galnezo.reminderlist.core.networking

import com.galnezo.reminderlist.data.json.JsonParser
import com.galnezo.reminderlist.util.logException
import com.squareup.moshi.JsonDataException
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

inline fun <reified T> OkHttpClient.execute(request: Request): NetworkResult<T> =
    execute(request, T::class.java)

/**
 * Runs the call on this thread. A successful body is parsed as [type]; an unsuccessful one, or a
 * body that parses to null, is read as a UserError and gives an HttpError with the status code.
 * Transport failures give GenericError, parse failures JsonError.
 */
fun <T> OkHttpClient.execute(request: Request, type: Class<T>): NetworkResult<T> =
    try {
        val response = newCall(request).execute()
        val json = response.body?.string()
        val fromCache = response.cacheResponse != null
        val result: NetworkResult<T>? =
            if (response.isSuccessful && json != null) {
                try {
                    JsonParser.moshi.adapter(type).fromJson(json)
                        ?.let { value -> NetworkResult.success(value, fromCache) }
                } catch (e: IOException) {
                    logException(e)
                    NetworkResult.failure(NetworkError.JsonError(e))
                } catch (e: JsonDataException) {
                    NetworkResult.failure(NetworkError.JsonError(e))
                }
            } else null

        result ?: try {
            val userError = JsonParser.moshi.adapter(UserError::class.java).fromJson(json ?: "{}")
            NetworkResult.failure(NetworkError.HttpError(response.code, userError))
        } catch (e: IOException) {
            NetworkResult.failure(NetworkError.JsonError(e))
        } catch (e: JsonDataException) {
            NetworkResult.failure(NetworkError.JsonError(e))
        }
    } catch (e: IOException) {
        NetworkResult.failure(NetworkError.GenericError(e))
    }
