package com.galnezo.reminderlist.core.networking

import android.content.Context

/**
 * Reads the sync server's base URL from the "server" preferences ("base_url"), so the address is
 * a setting and not part of the code.
 */
class PreferenceUrlProvider(context: Context) : UrlProvider {

    private val prefs = context.getSharedPreferences("server", Context.MODE_PRIVATE)

    override fun getBaseUrl(): String {
        return prefs.getString("base_url", null) ?: throw RuntimeException("Server base URL is not set")
    }
}
