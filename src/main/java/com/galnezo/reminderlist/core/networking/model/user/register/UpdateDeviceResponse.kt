/*
 * NetworkCloudNotifications checks only that the /device request succeeded, never this nullable
 * status.
 */
package com.galnezo.reminderlist.core.networking.model.user.register

import com.squareup.moshi.Json

data class UpdateDeviceResponse(
    @Json(name = "status") val status: Int?
)
