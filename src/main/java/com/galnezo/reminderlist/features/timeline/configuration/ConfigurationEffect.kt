/*
 * One-shot event the view model emits after a config is saved, to dismiss the screen.
 */
package com.galnezo.reminderlist.features.timeline.configuration

import com.galnezo.reminderlist.core.TransientEvents.TransientEvent

sealed class ConfigurationEffect : TransientEvent {
    object Dismiss : ConfigurationEffect()
}
