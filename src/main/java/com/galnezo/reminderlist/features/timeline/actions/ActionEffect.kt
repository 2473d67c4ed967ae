/*
 * One-shot effects the timeline action view model emits: plain navigation to a screen, or
 * navigation that must first pass a feature gate and carries a free-limit flag.
 */
package com.galnezo.reminderlist.features.timeline.actions

import com.galnezo.reminderlist.core.TransientEvents.TransientEvent
import com.galnezo.reminderlist.features.purchases.AddOnDialog
import app.router.Screen

sealed class ActionEffect : TransientEvent {
    data class NavigateTo(val path: Screen<*>) : ActionEffect()
    class FeatureGatedNavigation(
        val feature: AddOnDialog,
        val withinFreeLimit: Boolean,
        val path: Screen<*>,
    ) : ActionEffect()
}
