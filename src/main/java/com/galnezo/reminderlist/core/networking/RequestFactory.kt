package com.galnezo.reminderlist.core.networking

import com.galnezo.reminderlist.data.json.JsonParser
import okhttp3.Headers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Builds JSON request bodies and request builders against the base URL.
 */
object RequestFactory {

    private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()

    /**
     * Converts an object to a JSON request body.
     */
    fun toRequestBody(body: Any?): RequestBody {
        // A null body becomes an empty string, so the request still carries a zero-length
        // JSON-typed body.
        val jsonString = body?.let { JsonParser.moshi.adapter(Any::class.java).toJson(it) } ?: ""
        return jsonString.toRequestBody(JSON_MEDIA_TYPE)
    }

    /**
     * Creates a new request builder for the given path.
     *
     * @param path URL path appended to the base URL
     * @return Request builder with the full URL set
     */
    fun newRequest(path: String): Request.Builder {
        val baseUrl = DefaultUrlProvider.getInstance().getBaseUrl()
        // The path is appended verbatim, so any separator between the base URL and the path must
        // already be present in one of them.
        return Request.Builder().apply { url("$baseUrl$path") }
    }

    /**
     * A GET request for the path with the given query parameters ("?" before the first, "&"
     * before the rest; values are appended as given) and headers.
     */
    fun get(path: String, vararg params: Pair<String, String>, headers: Headers): Request {
        val query = params.joinToString("&") { (name, value) -> "$name=$value" }
        return newRequest(if (query.isEmpty()) path else "$path?$query")
            .get()
            .headers(headers)
            .build()
    }
}
