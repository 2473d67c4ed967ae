package com.galnezo.reminderlist.core.networking

/**
 * Gives the base URL of the sync server; request paths are appended to it, so it must not end in
 * "/".
 */
interface UrlProvider {
    fun getBaseUrl(): String
}
