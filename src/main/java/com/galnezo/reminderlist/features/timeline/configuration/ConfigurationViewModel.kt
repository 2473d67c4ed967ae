/*
 * Holds timeline configuration state and saves changes to preferences, either for one widget or
 * globally. Initialize should run first, because later Update actions save under the widget id it
 * stores in state. The sort-mode actions copy the current config with one field changed and
 * re-dispatch it as Update. Update then saves the config, replaces the state and emits Dismiss.
 */
package com.galnezo.reminderlist.features.timeline.configuration

import com.galnezo.reminderlist.analytics.Events
import com.galnezo.reminderlist.analytics.track
import com.galnezo.reminderlist.core.UiActions.UiAction
import com.galnezo.reminderlist.core.StateViewModel
import com.galnezo.reminderlist.settings.prefs.AppPreferences

class ConfigurationViewModel(
    private val preferences: AppPreferences
) : StateViewModel<TimelineConfigState>(TimelineConfigState()) {
    // Widget-specific config if one is stored, otherwise the global timeline config
    private fun resolveConfig(widgetId: Int?): TimelineConfig {
        return if (widgetId != null) {
            // A widget with no stored config falls back to the global one, so widget 5 with
            // nothing saved gets getTimelineConfig().
            preferences.getWidgetTimelineConfig(widgetId) ?: preferences.getTimelineConfig()
        } else {
            preferences.getTimelineConfig()
        }
    }

    private fun saveConfig(widgetId: Int?, config: TimelineConfig) {
        // A null id writes the global timeline config.
        if (widgetId != null) {
            preferences.setWidgetTimelineConfig(widgetId, config)
        } else {
            preferences.setTimelineConfig(config)
        }
    }

    override fun handleAction(action: UiAction) {
        when (action) {
            is ConfigurationAction.Initialize -> {
                updateState(
                    getState().copy(initialized = true, widgetId = action.widgetId, config = resolveConfig(action.widgetId))
                )
            }

            is ConfigurationAction.Update -> {
                // The widget id comes from state set by Initialize, so before Initialize it is
                // null and the global config is overwritten.
                saveConfig(getState().widgetId, action.config)
                updateState(
                    getState().copy(config = action.config)
                )

                // Dismiss follows every Update, including those produced by the two sort-mode
                // actions.
                sendEvent(ConfigurationEffect.Dismiss)
            }

            is ConfigurationAction.UpdateItemSortMode -> {
                // Re-dispatching reuses Update's save, state and dismiss path; tracking is called
                // after dispatch returns.
                dispatch(
                    ConfigurationAction.Update(
                        getState().config.copy(
                            itemOrder = action.mode
                        )
                    )
                )

                track(
                    Events.updateTlConfig("date_order", true, action.mode.analyticsValue)
                )
            }

            is ConfigurationAction.UpdateDateSortMode -> {
                // Only dateOrderDesc changes, and every other field keeps its current value in
                // state.
                dispatch(
                    ConfigurationAction.Update(
                        getState().config.copy(
                            dateOrderDesc = action.descending
                        )
                    )
                )

                track(
                    Events.updateTlConfig("date_order_desc", action.descending)
                )
            }
        }
    }
}
