/*
 * Bundles the date range, timeline configuration and checklist-ordering flag that a timeline build
 * uses.
 */
package com.galnezo.reminderlist.features.timeline.adapter

import com.galnezo.reminderlist.features.timeline.configuration.TimelineConfig
import org.threeten.bp.LocalDate

data class TimelineBuildConfig(
    val startDate: LocalDate,
    val endDate: LocalDate,
    val config: TimelineConfig,
    val moveCompletedChecklistToBottom: Boolean
)
