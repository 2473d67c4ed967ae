/*
 * Holds one process-wide UrlProvider behind a lazily created singleton and forwards getBaseUrl to
 * it; setProvider must run before the first getBaseUrl, which otherwise throws a RuntimeException.
 */
package com.galnezo.reminderlist.core.networking

class DefaultUrlProvider : UrlProvider {

    private var provider: UrlProvider? = null

    override fun getBaseUrl(): String {
        return requireProvider().getBaseUrl()
    }

    fun setProvider(provider: UrlProvider) {
        this.provider = provider
    }

    private fun requireProvider(): UrlProvider {
        return provider ?: throw RuntimeException("AppUrlProvider is not initialized")
    }

    companion object {

        private val instanceLazy = lazy { DefaultUrlProvider() }

        fun getInstance(): DefaultUrlProvider {
            return instanceLazy.value
        }
    }
}
