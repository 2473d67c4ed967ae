/*
 * Shows a bottom sheet that lists every SoundItem sorted by id, with a system-default entry first.
 * It previews a sound on each selection and reports the confirmed choice. Preview samples load
 * into a SoundPool at construction, and release() frees that pool.
 */
package com.galnezo.reminderlist.features.settings.notifications

import android.content.Context
import android.media.SoundPool
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.sounds.ReminderSounds
import com.galnezo.reminderlist.sounds.SoundItem
import com.galnezo.reminderlist.util.insert
import com.galnezo.reminderlist.widgets.infosheet.OptionsBottomSheet

internal class SoundOptionsPicker(private val context: Context) {

    private val soundPool = ReminderSounds.createReminderPool()
    /**
     * Maps each key of ReminderSounds.channels to its pool sample id, and an option id with no
     * entry here plays nothing on preview.
     */
    private val soundIds: Map<Int, Int> = ReminderSounds.channels.mapValues { (_, sound) -> soundPool.load(context, sound.resId, 1) }
    private val systemDefaultSoundName = context.getString(R.string.notification_customization_sound_system_default)

    fun release() {
        soundPool.release()
    }

    // Option id 0 stands for the system default sound
    fun pickSound(state: StateOption, onSelected: (SoundItem?) -> Unit) {
        OptionsBottomSheet.ConfirmableOptionsSheet(context, {
            if (it.id != 0) {
                val soundId = soundIds[it.id]
                if (soundId != null) {
                    // Plays once at half volume on both sides with priority 1, no loop, and a 0.6
                    // playback rate.
                    soundPool.play(soundId, 0.5f, 0.5f, 1, 0, 0.6f)
                }
            }
        }, {
            // A null or id-0 confirmation reports null as the system default. Other ids go through
            // ReminderSounds.channels and may also give null.
            val sound = if (it != null && it.id != 0) {
                ReminderSounds.channels[it.id]
            } else null
            onSelected(sound)
        }).show(
                context.getString(R.string.notification_customization_option_sound),
                SoundItem.values().sortedWith(SoundSortComparator()).map { OptionsBottomSheet.Option(it.id, it.title) }.insert(OptionsBottomSheet.Option(0, systemDefaultSoundName, R.drawable.ic_cellphone_black_24dp), 0),
                state.sound?.id ?: 0)
    }

    /**
     * Orders by id alone, so sounds appear in ascending id order after the default entry.
     */
    private class SoundSortComparator : Comparator<SoundItem> {
        override fun compare(first: SoundItem, second: SoundItem): Int {
            return first.id.compareTo(second.id)
        }
    }
}
