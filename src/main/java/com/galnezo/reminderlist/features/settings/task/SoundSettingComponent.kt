/*
 * Ties one settings row to a stored sound choice. Tapping the row opens a confirmable sheet that
 * lists every SoundOption by id, with a none entry (id 0) appended last. Picking an entry plays a
 * preview through a SoundPool, and confirming passes the option (or null) to update and then
 * redraws the label. Every sound in ReminderSounds.types is loaded into the pool at construction,
 * so the owner must call release() once the view goes away.
 */
package com.galnezo.reminderlist.features.settings.task

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.annotation.IdRes
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.sounds.ReminderSounds
import com.galnezo.reminderlist.sounds.SoundOption
import com.galnezo.reminderlist.widgets.infosheet.OptionsBottomSheet
import com.galnezo.reminderlist.widgets.infosheet.OptionsBottomSheet.Option

class SoundSettingComponent(
    private val context: Context,
    root: View,
    @IdRes containerId: Int,
    @IdRes valueId: Int,
    private val getOption: () -> SoundOption?,
    private val update: (SoundOption?) -> Unit
) {
    private val soundPool = ReminderSounds.createTaskPool()
    /**
     * Keeps the keys of ReminderSounds.types and stores the pool's sample id for each one, so a
     * preview can be looked up by option id.
     */
    private val soundIds = ReminderSounds.types.mapValues { (_, option) ->
        soundPool.load(context, option.resId, 1)
    }
    private val valueView = root.findViewById<TextView>(valueId)
    private val noneLabel = context.getString(R.string.generic_none)

    init {
        root.findViewById<View>(containerId).setOnClickListener {
            showSoundPicker()
        }
        // Shows the stored value straight away, before any picker interaction.
        refreshLabel()
    }

    fun release() {
        soundPool.release()
    }

    fun refreshLabel() {
        val selected = getOption()
        valueView.text = selected?.label ?: noneLabel
    }

    private fun showSoundPicker() {
        val sheet = OptionsBottomSheet.ConfirmableOptionsSheet(
            context,
            onSelected = { option ->
                if (option.id != 0) {
                    soundIds[option.id]?.let {
                        soundPool.play(it, 1f, 1f, 1, 0, 1f)
                    }
                }
            },
            onConfirmed = { selected ->
                val option = if (selected != null && selected.id != 0) {
                    ReminderSounds.types[selected.id]
                } else {
                    null
                }
                update(option)
                refreshLabel()
            }
        )
        val options = SoundOption.values().map {
            Option(it.id, it.label)
        }.sortedBy { it.id }.plus(Option(0, noneLabel))
        sheet.show(
            headerText = context.getString(R.string.task_completion_sound_title),
            options = options,
            selectedId = getOption()?.id ?: 0,
        )
    }
}
