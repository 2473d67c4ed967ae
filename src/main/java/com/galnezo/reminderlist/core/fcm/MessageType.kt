package com.galnezo.reminderlist.core.fcm

/**
 * The "type" values of the server's FCM data messages.
 */
enum class MessageType(val rawType: String) {
    SYNC_TRIGGER("sync_trigger")
}

/**
 * The type with this raw value, or null for a type this app does not know.
 */
fun fromRawType(rawType: String): MessageType? =
    MessageType.values().firstOrNull { it.rawType == rawType }
