package com.galnezo.reminderlist.core.networking

import com.galnezo.reminderlist.data.json.JsonParser
import app.net.d0
import app.net.e0
import app.net.z

/**
 * Builds JSON request bodies and request builders against the base URL.
 */
object RequestFactory {

    private val JSON_MEDIA_TYPE = z.f.a("application/json; charset=utf-8")

    /**
     * Converts an object to a JSON request body.
     */
    fun toRequestBody(body: Any?): e0 {
        // A null body becomes an empty string, so the request still carries a zero-length
        // JSON-typed body.
        val jsonString = body?.let { JsonParser.getInstance().adapter(Any::class.java).toJson(it) } ?: ""
        return e0.a.b(jsonString, JSON_MEDIA_TYPE)
    }

    /**
     * Creates a new request builder for the given path.
     *
     * @param path URL path appended to the base URL
     * @return Request builder with the full URL set
     */
    fun newRequest(path: String): d0.a {
        val baseUrl = DefaultUrlProvider.requireProvider().getBaseUrl()
        // The path is appended verbatim, so any separator between the base URL and the path must
        // already be present in one of them.
        return d0.a().apply { l("$baseUrl$path") }
    }
}
