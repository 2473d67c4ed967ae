/*
 * Keeps either a value or a private Failure wrapper in a single untyped field, so isSuccess simply
 * means not a Failure and a null value still counts as success. getError throws on a success
 * because of its cast, and failures are always built with cached set to false.
 */
package com.galnezo.reminderlist.core.networking

/**
 * A type for wrapping values that we care if they failed, succeeded, or were returned as cached values from an HTTP request.
 */
@Suppress("UNCHECKED_CAST")
class NetworkResult<T> private constructor(
    private val result: Any?,

    private val cached: Boolean
) {

    fun isCached(): Boolean {
        return cached
    }

    fun getError(): NetworkError {
        return (result as Failure).exception
    }

    fun getValue(): T {
        return result as T
    }

    /**
     * JvmName keeps these property getters from clashing on the JVM with the explicit getValue and
     * getError functions.
     */
    @get:JvmName("value")
    val value: T
        get() = getValue()

    @get:JvmName("error")
    val error: NetworkError
        get() = getError()

    val isFailure: Boolean
        get() = result is Failure

    val isSuccess: Boolean
        get() = result !is Failure

    override fun toString(): String {
        return if (isFailure) {
            "Request failed: ${getError()}"
        } else {
            "Request was successful: $result"
        }
    }

    private class Failure(val exception: NetworkError)

    companion object NetworkResultFactory {
        fun <T> failure(exception: NetworkError): NetworkResult<T> {
            return NetworkResult(Failure(exception), false)
        }

        fun <T> success(value: T?, cached: Boolean): NetworkResult<T> {
            return NetworkResult(value, cached)
        }
    }
}
