/*
 * View-model state: whether Initialize ran, the optional widget id, and the current config.
 */
package com.galnezo.reminderlist.features.timeline.configuration

data class TimelineConfigState(
    val initialized: Boolean = false,
    val widgetId: Int? = null,
    val config: TimelineConfig = TimelineConfig.createDefault()
)
