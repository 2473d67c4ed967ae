/*
 * Declares storage for repeating reminders as ReminderModel and for the one-time reminders of
 * notes as Reminder2, plus a log of notification actions. Reminder ids are Strings locally, while
 * the sync deletes take Int ids and return String ids.
 */
package com.galnezo.reminderlist.core.db.repository

import com.galnezo.reminderlist.core.db.entity.MiniTag
import com.galnezo.reminderlist.core.db.entity.PushedReminder
import com.galnezo.reminderlist.core.db.entity.ReminderUserAction
import com.galnezo.reminderlist.features.reminders.NotificationAction
import com.galnezo.reminderlist.features.reminders.Reminder2
import com.galnezo.reminderlist.features.reminders.ReminderModel
import org.threeten.bp.ZonedDateTime

/**
 * Repeating reminders with their tags, and the one-time reminders of notes.
 */
interface ReminderRepository {
    suspend fun search(query: String): List<ReminderModel>

    suspend fun loadReminder(reminderId: String): ReminderModel?

    fun getReminderById(id: String): ReminderModel?

    fun getAllReminderIds(): List<String>

    suspend fun getRepeatingReminders(): List<ReminderModel>

    suspend fun getRepeatingReminders(fromDate: ZonedDateTime, includeTags: Boolean): List<ReminderModel>

    fun getRemindersByPeriod(period: Int): List<ReminderModel>

    fun getRemindersByState(state: Int): List<ReminderModel>

    suspend fun remindersForTag(tagId: String): List<ReminderModel>

    suspend fun createOrUpdateReminder(reminder: ReminderModel, addTags: Set<MiniTag>, removeTags: Set<MiniTag>): ReminderModel

    fun replaceReminder(newReminder: ReminderModel, tagIds: List<String>?): Boolean

    suspend fun deleteReminder(reminder: ReminderModel): Int

    fun deleteRemindersByIds(ids: List<Int>, hard: Boolean): List<String>

    fun markPushed(items: List<PushedReminder>)

    /**
     * Returns at most one Reminder2 per note; getNoteReminderMap gives one per note id.
     */
    fun getNoteReminder(noteId: String): Reminder2?

    fun getNoteReminderMap(noteIds: List<String>): Map<String, Reminder2>

    suspend fun getNoteReminders(fromDate: ZonedDateTime): List<Reminder2>

    /**
     * Returns a Reminder2 rather than the argument, and takes the note id separately.
     */
    fun saveNoteReminder(reminder: Reminder2, noteId: String): Reminder2

    fun deleteNoteReminders(noteId: String, doneNow: Boolean): Int

    suspend fun countTaskReminders(): Int

    /**
     * Takes a NotificationAction, while ReminderUserAction stores the action as an Int code.
     */
    suspend fun createReminderAction(reminderId: String, type: NotificationAction)

    /**
     * The values are nullable, so a reminder id may map to null.
     */
    fun getLatestUserActions(): Map<String, ReminderUserAction?>
}
