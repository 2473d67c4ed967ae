/*
 * Decides which display modes this Android version supports (following the system day/night
 * setting needs API 29) and maps indices back to modes.
 */
package com.galnezo.reminderlist.features.settings.themes

import android.os.Build

object DisplayModeHelper {

    fun isSupported(displayMode: DisplayMode): Boolean {
        return if (displayMode != DisplayMode.SYSTEM_DAY_NIGHT) {
            true
        } else {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
        }
    }

    /**
     * Indices other than 1 or 2 fall back to SINGLE.
     */
    fun fromIndex(index: Int): DisplayMode {
        return when (index) {
            1 -> DisplayMode.SYSTEM_DAY_NIGHT
            2 -> DisplayMode.TIME_DAY_NIGHT
            else -> DisplayMode.SINGLE
        }
    }

}
