/*
 * Keeps two SoundPools: one with sonification usage for task and checklist sounds, and one with
 * alarm usage for reminder channel sounds. Sound ids are 0 while nothing is loaded, and every play
 * path skips 0. Reminder sounds come from NotificationRepository channel lookups. Task sounds come
 * from stored sonification keys mapped through types. init loads both sets, reloadSounds reloads
 * only the reminder set, and saveTypeSound stores a choice and reloads only the task set.
 */
package com.galnezo.reminderlist.sounds

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.settings.prefs.SettingsPreferences
import com.galnezo.reminderlist.notifications.NotificationRepository

class ReminderSounds(context: Context) {
    private val appContext = context.applicationContext

    private var taskSoundId = 0
    private var checklistSoundId = 0
    private var reminderSoundId = 0
    private var taskReminderSoundId = 0

    /** The stream of the reminder sound playing now, 0 when none was started. */
    private var reminderStreamId = 0


    private val taskPool = createTaskPool()
    private val reminderPool = createReminderPool()

    /**
     * Properties initialise in declaration order, so both pools exist by the time this block loads
     * sounds; moving it above the pool fields would use null pools.
     */
    init {
        loadTaskSounds()
        loadReminderSounds()
    }

    /**
     * Old samples are unloaded before new ones load, so repeated reloads do not pile up in the
     * pool. A channel with no sound item leaves its id at 0.
     */
    private fun loadReminderSounds() {
        if (0 != reminderSoundId) reminderPool.unload(reminderSoundId)
        if (0 != taskReminderSoundId) reminderPool.unload(taskReminderSoundId)
        reminderSoundId = findChannel("reminders")
            ?.let { reminderPool.load(appContext, it.resId, 1) }
            ?: 0

        taskReminderSoundId = findChannel("task_reminders")
            ?.let { reminderPool.load(appContext, it.resId, 1) }
            ?: 0
    }

    private fun loadTaskSounds() {
        if (0 != taskSoundId) taskPool.unload(taskSoundId)
        if (0 != checklistSoundId) taskPool.unload(checklistSoundId)
        taskSoundId = findType("task")
            ?.let { taskPool.load(appContext, it.resId, 1) }
            ?: 0

        checklistSoundId = findType("checklist")
            ?.let { taskPool.load(appContext, it.resId, 1) }
            ?: 0
    }

    /**
     * Only the task pool is used here, at full volume on both sides with no loop and normal rate.
     */
    private fun playSoundId(soundId: Int) {
        if (0 == soundId) return
        taskPool.play(soundId, 1f, 1f, 0, 0, 1f)
    }

    fun findChannel(channel: String): SoundItem? {
        return NotificationRepository.instance.findChannel(channel)
    }

    /**
     * The stored integer key is looked up in types, so both an unset mode and an unknown key give
     * null.
     */
    fun findType(type: String): SoundOption? {
        val integer = SettingsPreferences.settings.getSonificationMode(type)
        return if (null != integer) types[integer] else null
    }

    /**
     * Only the two known channel names map to loaded sounds; any other name plays nothing. The
     * stream id is kept for stopSound, and a failed play returns 0, which stopSound reads as
     * nothing playing.
     */
    fun playChannelSound(channel: String) {
        val soundId = when (channel) {
            "task_reminders" -> taskReminderSoundId
            "reminders" -> reminderSoundId
            else -> 0
        }
        if (0 == soundId) return
        reminderStreamId = reminderPool.play(soundId, 0.5f, 0.5f, 0, 0, 0.6f)
    }

    /** Stops the reminder sound started by [playChannelSound], if it still plays. */
    fun stopSound() {
        if (0 == reminderStreamId) return
        reminderPool.stop(reminderStreamId)
        reminderStreamId = 0
    }

    fun playChecklistSound() {
        playSoundId(checklistSoundId)
    }

    fun reloadSounds() {
        loadReminderSounds()
    }

    fun playTaskSound() {
        playSoundId(taskSoundId)
    }

    /**
     * A null option stores a null key, so findType returns null and the task sound id for that
     * type becomes 0, which silences it.
     */
    fun saveTypeSound(type: String, option: SoundOption?) {
        SettingsPreferences.settings.setSonificationMode(type, option?.key)
        loadTaskSounds()
    }

    companion object {
        /**
         * Both maps are built once, on first access, and keyed by each enum entry's key; if two
         * entries shared a key, toMap would keep the later one.
         */
        private val channelEntries: Lazy<Map<Int, SoundItem>> = lazy {
            SoundItem.values().map { it.key to it }.toMap()
        }

        private val typeEntries: Lazy<Map<Int, SoundOption>> = lazy {
            SoundOption.values().map { it.key to it }.toMap()
        }

        val channels: Map<Int, SoundItem>
            get() = channelEntries.value

        val types: Map<Int, SoundOption>
            get() = typeEntries.value

        val reminderSounds: ReminderSounds
            get() = ReflogApp.requireInstance().repository

        /**
         * Alarm usage with at most three simultaneous reminder streams.
         */
        fun createReminderPool(): SoundPool {
            val audioAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ALARM)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build()

            return SoundPool.Builder()
                .setAudioAttributes(audioAttributes)
                .setMaxStreams(3)
                .build()
        }

        fun createTaskPool(): SoundPool {
            val audioAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()

            return SoundPool.Builder()
                .setAudioAttributes(audioAttributes)
                .setMaxStreams(3).build()
        }
    }
}
