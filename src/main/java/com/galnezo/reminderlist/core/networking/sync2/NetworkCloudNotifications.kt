package com.galnezo.reminderlist.core.networking.sync2

import com.galnezo.reminderlist.core.networking.ErrorLogger
import com.galnezo.reminderlist.core.networking.Requests
import com.galnezo.reminderlist.core.networking.doOnError
import com.galnezo.reminderlist.core.networking.model.user.register.UpdateDeviceRequest
import com.galnezo.reminderlist.core.networking.model.user.register.UpdateDeviceResponse
import com.galnezo.reminderlist.settings.prefs.SettingsPreferences

/**
 * Keeps the server's copy of this device's FCM token, so that the server can send sync triggers.
 * The stored token is sent to /device at most once a day.
 */
class NetworkCloudNotifications private constructor(
    private val store: SyncLogStore
) {

    suspend fun syncNotifications() {
        val token = SettingsPreferences.settings.getFcmToken() ?: return
        if (!store.isDue("device_updated", 24 * 60 * 60 * 1000)) return

        val result = Requests.post<UpdateDeviceResponse>("/device", UpdateDeviceRequest(token, null), true)
        if (result.isSuccess) {
            store.removeTimestamp("device_updated")
        }
        result.doOnError(ErrorLogger("/device"))
    }

    companion object {
        val instance: NetworkCloudNotifications by lazy { NetworkCloudNotifications(SyncLogStore.instance) }
    }
}
