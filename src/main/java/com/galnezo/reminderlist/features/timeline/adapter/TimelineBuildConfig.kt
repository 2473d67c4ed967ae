package com.galnezo.reminderlist.features.timeline.adapter

import com.galnezo.reminderlist.features.timeline.configuration.TimelineConfig
import k.b.a.f_2

/**
 * Holds the range and settings used to build one timeline.
 */
data class TimelineBuildConfig(
    val startDate: f_2,
    val endDate: f_2,
    val config: TimelineConfig,
    val moveCompletedChecklistToBottom: Boolean
)
