package com.galnezo.reminderlist.features.user.password.create

import com.galnezo.reminderlist.core.TransientEvents.TransientEvent

sealed class CreatePasswordEffect : TransientEvent {
    /** The password was saved: a banner says so and the screen closes. */
    object AddOnBanner : CreatePasswordEffect()
}
