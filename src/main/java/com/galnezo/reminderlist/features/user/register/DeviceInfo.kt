/*
 * Builds an indented JSON string with the platform SDK level, device model and manufacturer.
 */
package com.galnezo.reminderlist.features.user.register

import android.content.Context
import android.os.Build
import org.json.JSONObject

internal object DeviceInfo {

    fun toJson(context: Context): String = JSONObject()
        .put("os_version", Build.VERSION.SDK_INT)
        .put("model", Build.MODEL)
        .put("manufacturer", Build.MANUFACTURER)
        .toString(1)

}
