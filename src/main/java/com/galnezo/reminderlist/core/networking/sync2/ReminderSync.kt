package com.galnezo.reminderlist.core.networking.sync2

import com.galnezo.reminderlist.core.db.repository.DbReminderRepository
import com.galnezo.reminderlist.core.db.repository.DbTagRepository
import com.galnezo.reminderlist.core.db.repository.ReminderRepository
import com.galnezo.reminderlist.core.networking.Requests
import com.galnezo.reminderlist.core.networking.doOnError
import com.galnezo.reminderlist.core.networking.getOrNull
import com.galnezo.reminderlist.core.networking.model.ReminderGetResponse
import com.galnezo.reminderlist.core.networking.model.TagNameLookup
import com.galnezo.reminderlist.core.networking.model.UpdateReminder
import com.galnezo.reminderlist.features.reminders.toModel
import com.galnezo.reminderlist.util.logDebug
import com.galnezo.reminderlist.util.logInfo
import com.galnezo.reminderlist.util.logThrowable
import com.galnezo.reminderlist.util.runIo

/**
 * Pulls reminders: all of them at login (GET /reminders), and those of a poll or full sync.
 */
class ReminderSync private constructor(
    private val repository: ReminderRepository
) {

    /**
     * @return how many reminders were saved or deleted; 0 when the request failed.
     */
    suspend fun countReminders(): Int = runIo {
        val result = Requests.get<ReminderGetResponse>("/reminders")
        result.doOnError {
            logInfo { "Failed to get reminders: ${it.message}" }
            logThrowable(it)
        }
        result.getOrNull()?.let { response ->
            // Tags are stored before the reminders that refer to them.
            response.tags?.let { DbTagRepository.getInstance().syncTags(it) }
            saveReminders(response.reminders, TagNameLookup(response), response.noteLookup)
        } ?: 0
    }

    /**
     * Saves the reminders from the server with their tags. Reminders flagged deleted, and the
     * server ids in noteLookup, are deleted here.
     */
    fun saveReminders(
        reminders: List<UpdateReminder>,
        tagLookup: TagNameLookup,
        noteLookup: List<Int>?
    ): Int {
        val deleted = mutableListOf<Int>()
        val saved = reminders.count { item ->
            if (item.reminder.isDeleted == 1) {
                item.reminder.serverId?.let { deleted.add(it) }
                false
            } else {
                repository.replaceReminder(item.reminder.toModel(), tagLookup.tagNames(item.tags))
            }
        }
        noteLookup?.let { deleted.addAll(it) }
        logDebug { "reminders saved: $saved, deleted: $deleted" }
        return saved + toUuids(deleted).size
    }

    /**
     * Deletes the reminders with these server ids and returns their local ids.
     */
    fun toUuids(ids: List<Int>): List<String> = repository.deleteRemindersByIds(ids.distinct(), true)

    companion object {
        @get:JvmName("lazyInstance")
        private val instance by lazy { ReminderSync(DbReminderRepository.getInstance()) }

        fun getInstance(): ReminderSync = instance
    }
}
