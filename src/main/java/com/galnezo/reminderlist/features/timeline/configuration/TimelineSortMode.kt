package com.galnezo.reminderlist.features.timeline.configuration

import androidx.annotation.StringRes
import com.galnezo.reminderlist.R

/**
 * Order of the entries within one day. value is what the preferences store (see sortModeFromInt).
 */
enum class TimelineSortMode(
    val value: Int,
    @StringRes val titleRes: Int,
    @StringRes val subtitleRes: Int,
) {
    TIMESTAMP_ASC(0, R.string.timeline_sort_time, R.string.timeline_sort_early_late),
    TIMESTAMP_DESC(1, R.string.timeline_sort_time, R.string.timeline_sort_late_early),
    PRIORITY_DESC(2, R.string.timeline_sort_priority, R.string.timeline_sort_high_low),
    PRIORITY_ASC(3, R.string.timeline_sort_priority, R.string.timeline_sort_low_high);

    /**
     * The mode's name as analytics events report it.
     */
    val analyticsValue: String
        get() = name.lowercase()
}
