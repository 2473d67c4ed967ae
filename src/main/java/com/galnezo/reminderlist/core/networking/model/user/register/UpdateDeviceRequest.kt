/*
 * NetworkCloudNotifications posts this to /device with the stored FCM token and a null device.
 */
package com.galnezo.reminderlist.core.networking.model.user.register

import com.squareup.moshi.Json

data class UpdateDeviceRequest(
    @Json(name = "fcm_token") val fcmToken: String?,
    @Json(name = "device") val device: String?
)
