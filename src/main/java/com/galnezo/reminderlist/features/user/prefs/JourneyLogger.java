package com.galnezo.reminderlist.features.user.prefs;

import com.galnezo.reminderlist.bookmark.mapping.Bookmark;
import com.galnezo.reminderlist.core.db.entity.Tag;
import com.galnezo.reminderlist.features.board.BoardList2;
import com.galnezo.reminderlist.features.note.NoteType;
import com.galnezo.reminderlist.features.note.Note;
import com.galnezo.reminderlist.features.reminders.Reminder;
import com.galnezo.reminderlist.features.settings.backup.platform.BackupPlatform;

/**
 * Typed accessors over string keys, plus per-platform backup times and usage counters.
 */
public interface JourneyLogger {
    void clearBoard(BoardList2 board);

    void clearValue(String key);

    void saveBookmark(Bookmark bookmark);

    void saveNote(Note note);

    void saveReminder(Reminder reminder);

    void setBoard(BoardList2 board);

    void putBoolean(String key, boolean value);

    void removeValue(String key);

    void setLastBackupTime(BackupPlatform platform, long time);

    void addTag(Tag tag);

    void removeKey(String key);

    /**
     * The primitive result cannot show that a key is absent. getIntValueOrNull can, because it may
     * return null.
     */
    int getIntValue(String key);

    Integer getIntValueOrNull(String key);

    Long getLongValue(String key);

    /**
     * Backup times are kept per BackupPlatform, and the boxed result may be null.
     */
    Long getLastBackupTime(BackupPlatform platform);

    boolean getBoolean(String key);

    String getStringValue(String key);

    int getSessionCount();

    int getVisitCount();

    Long getLastOpenedId();

    String getLastScreen();

    void record(String screen, String id);

    NoteType getDefaultNoteType();

    boolean isEnabled();

    boolean hasCompletedOnboarding();

    boolean shouldShowNudge();

    boolean isFlagSet(String key);

    /** Records that the one-off event [key] happened now; isFlagSet(key) is then true. */
    void setFlag(String key);

    void putString(String key, String value);

    /** Stores the onboarding version the first run was set up with. */
    void setVersion(String version);

    /** True once the first run was set up (setVersion was called). */
    boolean hasVersion();

    /** The first-run time in epoch seconds, or null before it was recorded. */
    Long getInstallTime();

    boolean hasBookmarks();

    boolean hasReminders();

    /** True once the settings screen [screen] (for example "theme settings") was visited. */
    boolean hasSeenSetting(String screen);

}
