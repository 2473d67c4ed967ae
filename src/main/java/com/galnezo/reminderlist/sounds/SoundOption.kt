package com.galnezo.reminderlist.sounds

import androidx.annotation.RawRes
import com.galnezo.reminderlist.R

/**
 * Sounds played when a task or a checklist item is checked. [key] is the stored sonification mode
 * and the option id ([id]); 0 means no sound.
 */
enum class SoundOption(val key: Int, val label: String, @RawRes val resId: Int) {
    POP(1, "Pop", R.raw.sound_pop),
    TICK(2, "Tick", R.raw.sound_tick);

    val id: Int
        get() = key
}
