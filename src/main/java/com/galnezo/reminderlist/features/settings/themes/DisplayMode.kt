package com.galnezo.reminderlist.features.settings.themes

import androidx.annotation.StringRes
import com.galnezo.reminderlist.R

/**
 * How the app theme is chosen. id is the stored value (DisplayModeHelper.fromIndex maps it back).
 */
enum class DisplayMode(val id: Int, @StringRes val nameRes: Int) {
    SINGLE(0, R.string.theme_mode_single),
    SYSTEM_DAY_NIGHT(1, R.string.theme_mode_system_day_night),
    TIME_DAY_NIGHT(2, R.string.theme_mode_time_day_night)
}
