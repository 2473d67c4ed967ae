/*
 * Defines the actions the configuration view model handles: initializing for an optional widget
 * id, replacing the whole config, or changing one sort setting.
 */
package com.galnezo.reminderlist.features.timeline.configuration

import com.galnezo.reminderlist.core.UiActions.UiAction

sealed class ConfigurationAction : UiAction {
    data class Initialize(val widgetId: Int?) : ConfigurationAction()
    data class Update(val config: TimelineConfig) : ConfigurationAction()

    data class UpdateItemSortMode(val mode: TimelineSortMode) : ConfigurationAction()
    data class UpdateDateSortMode(val descending: Boolean) : ConfigurationAction()
}
