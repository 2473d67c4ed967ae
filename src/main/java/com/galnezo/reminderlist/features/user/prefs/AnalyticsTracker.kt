package com.galnezo.reminderlist.features.user.prefs

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.bookmark.mapping.Bookmark
import com.galnezo.reminderlist.core.db.entity.Tag
import com.galnezo.reminderlist.features.board.BoardList2
import com.galnezo.reminderlist.features.note.Note
import com.galnezo.reminderlist.features.note.NoteType
import com.galnezo.reminderlist.features.reminders.Reminder
import com.galnezo.reminderlist.features.settings.backup.platform.BackupPlatform
import com.galnezo.reminderlist.features.user.UserStore

/**
 * The user's journey through the app, kept on the device in the "user_journey" preferences:
 * when the app was first set up, how many sessions there were, which one-off events (onboarding
 * sheets, enqueued work, cleanups) happened and when, and what the user made last.
 * Times are epoch seconds. A key that was tracked once counts as a set flag.
 */
class AnalyticsTracker private constructor(private val prefs: SharedPreferences) : JourneyLogger {

    /**
     * Called once per activity start: stores the first-run time and counts the session.
     */
    fun initialize() {
        prefs.edit {
            if (!prefs.contains(INIT_TIMESTAMP)) putLong(INIT_TIMESTAMP, now())
            putInt(SESSION_COUNT, prefs.getInt(SESSION_COUNT, 0) + 1)
        }
    }

    /** The time of the first run, or null before [initialize]. */
    fun initTimestamp(): Long? = getTimestamp(INIT_TIMESTAMP)

    /** The id this device is known by to the sync server, also used for analytics. */
    fun userId(): String = UserStore.getInstance().getUserId()

    /** Records that the event [key] happened now. */
    fun saveTimestamp(key: String) {
        prefs.edit { putLong(key, now()) }
    }

    /** When the event [key] last happened, or null if it never did. */
    fun getTimestamp(key: String): Long? = if (prefs.contains(key)) prefs.getLong(key, 0L) else null

    override fun clearBoard(board: BoardList2) {
        if (prefs.getString(LATEST_BOARD_LIST, null) == board.id) removeKey(LATEST_BOARD_LIST)
    }

    override fun clearValue(key: String) = removeKey(key)

    override fun saveBookmark(bookmark: Bookmark) = putBoolean(HAS_BOOKMARKS, true)

    override fun saveNote(note: Note) {
        prefs.edit { putString(LAST_NOTE_TYPE, note.type.name) }
    }

    override fun saveReminder(reminder: Reminder) = putBoolean(HAS_REMINDERS, true)

    override fun setBoard(board: BoardList2) {
        prefs.edit { putString(LATEST_BOARD_LIST, board.id) }
    }

    override fun putBoolean(key: String, value: Boolean) {
        prefs.edit { putBoolean(key, value) }
    }

    override fun removeValue(key: String) = removeKey(key)

    override fun setLastBackupTime(platform: BackupPlatform, time: Long) {
        prefs.edit { putLong(LAST_BACKUP + platform.id, time) }
    }

    override fun addTag(tag: Tag) {
        prefs.edit { putInt(TAGS_CREATED, prefs.getInt(TAGS_CREATED, 0) + 1) }
    }

    override fun removeKey(key: String) {
        prefs.edit { remove(key) }
    }

    override fun getIntValue(key: String): Int = prefs.getInt(key, 0)

    override fun getIntValueOrNull(key: String): Int? = if (prefs.contains(key)) prefs.getInt(key, 0) else null

    override fun getLongValue(key: String): Long? = getTimestamp(key)

    override fun getLastBackupTime(platform: BackupPlatform): Long? = getTimestamp(LAST_BACKUP + platform.id)

    override fun getBoolean(key: String): Boolean = prefs.getBoolean(key, false)

    /** The flag [key], or [default] when it was never written. */
    fun readBoolean(key: String, default: Boolean): Boolean = prefs.getBoolean(key, default)

    override fun getStringValue(key: String): String? = prefs.getString(key, null)

    override fun getSessionCount(): Int = prefs.getInt(SESSION_COUNT, 0)

    override fun getVisitCount(): Int = prefs.getInt(VISIT_COUNT, 0)

    override fun getLastOpenedId(): Long? = getTimestamp(LAST_OPENED_ID)

    override fun getLastScreen(): String? = prefs.getString(LAST_SCREEN, null)

    /** A visit of [screen] (for example "theme settings"), about the item [id] when there is one. */
    override fun record(screen: String, id: String?) {
        prefs.edit {
            putString(LAST_SCREEN, screen)
            putInt(VISIT_COUNT, prefs.getInt(VISIT_COUNT, 0) + 1)
            putBoolean(SEEN + screen, true)
            id?.toLongOrNull()?.let { putLong(LAST_OPENED_ID, it) } ?: remove(LAST_OPENED_ID)
        }
    }

    /** The type of the note the user saved last; new notes start with it. */
    override fun getDefaultNoteType(): NoteType? =
        prefs.getString(LAST_NOTE_TYPE, null)?.let { name -> NoteType.values().firstOrNull { it.name == name } }

    override fun isEnabled(): Boolean = prefs.getBoolean(ENABLED, true)

    override fun hasCompletedOnboarding(): Boolean = prefs.getBoolean(ONBOARDING_COMPLETED, false)

    /** A nudge (a banner or an info sheet) waits until the user has come back at least once. */
    override fun shouldShowNudge(): Boolean = getSessionCount() > 1

    override fun isFlagSet(key: String): Boolean = prefs.contains(key)

    override fun setFlag(key: String) = saveTimestamp(key)

    override fun putString(key: String, value: String?) {
        prefs.edit { putString(key, value) }
    }

    override fun setVersion(version: String) {
        prefs.edit { putString(VERSION, version) }
    }

    override fun hasVersion(): Boolean = prefs.contains(VERSION)

    override fun getInstallTime(): Long? = initTimestamp()

    override fun hasBookmarks(): Boolean = getBoolean(HAS_BOOKMARKS)

    override fun hasReminders(): Boolean = getBoolean(HAS_REMINDERS)

    override fun hasSeenSetting(screen: String): Boolean = getBoolean(SEEN + screen)

    private fun now() = System.currentTimeMillis() / 1000

    companion object {
        private const val INIT_TIMESTAMP = "app_init_timestamp"
        private const val SESSION_COUNT = "session_count"
        private const val VISIT_COUNT = "visit_count"
        private const val LAST_SCREEN = "last_screen"
        private const val LAST_OPENED_ID = "last_opened_id"
        private const val LAST_NOTE_TYPE = "last_note_type"
        private const val LATEST_BOARD_LIST = "latest_board_list_id"
        private const val LAST_BACKUP = "last_backup_time_"
        private const val TAGS_CREATED = "tags_created"
        private const val HAS_BOOKMARKS = "has_bookmarks"
        private const val HAS_REMINDERS = "has_reminders"
        private const val SEEN = "seen_"
        private const val ENABLED = "journey_enabled"
        private const val ONBOARDING_COMPLETED = "onboarding_completed"
        private const val VERSION = "onboarding_version"

        /** The journey's preferences ([instance]). */
        @JvmStatic
        fun prefs(): AnalyticsTracker = instance

        @JvmStatic
        val instance: AnalyticsTracker by lazy {
            AnalyticsTracker(
                ReflogApp.requireInstance().getSharedPreferences("user_journey", Context.MODE_PRIVATE)
            )
        }
    }
}
