package com.galnezo.reminderlist.sounds

import androidx.annotation.RawRes
import com.galnezo.reminderlist.R

/**
 * Sounds a reminder notification channel can play. [key] is what the settings store and what the
 * option sheets use as the option id ([id]); 0 is left for the system default sound.
 */
enum class SoundItem(val key: Int, val title: String, @RawRes val resId: Int) {
    CHIME(1, "Chime", R.raw.sound_chime),
    BELL(2, "Bell", R.raw.sound_bell);

    val id: Int
        get() = key
}
