/*
 * Is true only on API 23 or later when the system still applies battery optimization to this
 * package; on older releases it is false.
 */
package com.galnezo.reminderlist.util

import android.content.Context
import android.os.Build
import android.os.PowerManager

val Context.isBatteryOptimized: Boolean
    get() = (getSystemService(
        Context.POWER_SERVICE
    ) as PowerManager).let {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !it.isIgnoringBatteryOptimizations(packageName)
    }
