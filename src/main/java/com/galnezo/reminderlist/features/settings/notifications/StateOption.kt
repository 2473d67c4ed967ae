/*
 * Holds one notification channel's settings: the channel string identifies it, and every other
 * field defaults to off with a null sound.
 */
package com.galnezo.reminderlist.features.settings.notifications

import com.galnezo.reminderlist.sounds.SoundItem

internal data class StateOption(val pinned: Boolean = false,
                                val done: Boolean = false,
                                val fullScreen: Boolean = false,
                                val sound: SoundItem? = null,
                                val channel: String)
