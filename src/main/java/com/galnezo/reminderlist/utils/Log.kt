package com.galnezo.reminderlist.utils

fun logWarning(message: () -> String) {
    // Disabled: only errors are logged, as in util/LogKt
}
