/*
 * Builds two OkHttp clients on first use, both set up by the app's configureHttpClient and sharing
 * one 10 MiB (10,485,760 bytes) disk cache in the http-cache folder of the app cache directory.
 * Only the auth client installs AccessTokenAuthenticator, so calls that must not start a token
 * refresh go through the plain client. clearCache empties the shared cache for both clients.
 */
package com.galnezo.reminderlist.core.networking

import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.features.user.UserStore
import okhttp3.Cache
import okhttp3.OkHttpClient
import java.io.File

object HttpClientProvider {

    private val cacheLazy = lazy { Cache(File(ReflogApp.requireInstance().cacheDir, "http-cache"), (1024 * 1024 * 10).toLong()) }

    private val authClientLazy = lazy {
        val builder = OkHttpClient.Builder()
        builder.cache(getCache())
        ReflogApp.requireInstance().configureHttpClient(builder)
        builder.authenticator(AccessTokenAuthenticator(UserStore.getInstance()))
        builder.build()
    }

    private val plainClientLazy = lazy {
        val builder = OkHttpClient.Builder()
        ReflogApp.requireInstance().configureHttpClient(builder)
        builder.cache(getCache())
        builder.build()
    }

    private fun getCache(): Cache {
        return cacheLazy.value
    }

    fun getAuthClient(): OkHttpClient {
        return authClientLazy.value
    }

    fun getPlainClient(): OkHttpClient {
        return plainClientLazy.value
    }

    fun clearCache() {
        getCache().evictAll()
    }
}
