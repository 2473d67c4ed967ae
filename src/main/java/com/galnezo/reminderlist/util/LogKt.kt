package com.galnezo.reminderlist.util

import android.util.Log

private fun getCallerTag(): String =
    Thread.currentThread().stackTrace[4].className.split(".").last()

fun logError(message: () -> String) {
    Log.e(getCallerTag(), message())
}

fun logInfo(message: () -> String) {
    // Disabled: only errors are logged
}

fun logDebug(message: () -> String) {
    // Disabled: only errors are logged
}

/**
 * The message lambda is never evaluated.
 */
fun <T> T.passThrough(message: () -> String): T {
    return this
}

fun logException(e: Exception) {
    // Disabled: exceptions are not recorded
}

fun logThrowable(e: Throwable) {
    // Disabled: throwables are not recorded
}
