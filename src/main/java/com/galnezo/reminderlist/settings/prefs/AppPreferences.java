/*
 * Declares the app's stored settings as typed accessors, mostly get/set or is/set pairs that each
 * read and write one value, plus raw int access by key. Several values are scoped by a second
 * argument: app-widget settings by widget id, worker versions by worker name and cloud backup by
 * platform. The interface keeps no state; storage and defaults belong to whatever implements it.
 */
package com.galnezo.reminderlist.settings.prefs;

import androidx.annotation.Nullable;

import com.galnezo.reminderlist.features.appwidgets.FontScale;
import com.galnezo.reminderlist.features.appwidgets.WidgetMode;
import com.galnezo.reminderlist.features.settings.backup.platform.BackupPlatform;
import com.galnezo.reminderlist.features.settings.themes.AppTheme;
import com.galnezo.reminderlist.features.settings.themes.ThemesState;
import com.galnezo.reminderlist.features.timeline.configuration.TimelineConfig;

import kotlin.Pair;

/**
 * The app's stored settings, as SettingsPreferences keeps them. A Java interface, so Kotlin callers
 * may read and write the get/set pairs as properties (settings.themeState, settings.selectedTheme).
 */
public interface AppPreferences {

    /**
     * Raw int access by key, with def as the fallback for the read; it goes with putInt and
     * removeKey for values that have no typed accessor.
     */
    int getInt(String key, int def);

    void putInt(String key, int value);

    void removeKey(String key);

    /**
     * Accepts null as well as a mode, and getSonificationMode may likewise return null, so callers
     * must handle a missing mode.
     */
    void setSonificationMode(String key, @Nullable Integer value);

    @Nullable
    Integer getSonificationMode(String key);

    void setDefaultReminderAdded(boolean added);

    boolean isDefaultReminderAdded();

    void setDefaultReminder(@Nullable String value);

    @Nullable
    String getDefaultReminder();

    ThemesState getThemeState();

    void setThemeState(ThemesState themesState);

    AppTheme getSelectedTheme();

    void setSelectedTheme(AppTheme theme);

    void setBoardConfigAllPageDefault(boolean value);

    boolean isBoardConfigAllPageDefault();

    /**
     * Versions are keyed by worker name, so each worker keeps its own number.
     */
    void setWorkerVersion(String workerName, int version);

    int getWorkerVersion(String workerName);

    /**
     * One pair per widget id, holding the two ints that setAppWidgetDates takes as start and end.
     */
    Pair<Integer, Integer> getAppWidgetDates(int id);

    void setAppWidgetDates(int id, int start, int end);

    WidgetMode getAppWidgetMode(int id);

    void setAppWidgetMode(int id, WidgetMode mode);

    FontScale getAppWidgetFontScale(int id);

    void setAppWidgetFontScale(int id, FontScale scale);

    int getAppWidgetOpacity(int id);

    void setAppWidgetOpacity(int id, int opacity);

    AppTheme getAppWidgetTheme(int id);

    void setAppWidgetTheme(int id, AppTheme theme);

    boolean isCalendarSyncEnabled();

    void setCalendarSyncEnabled(boolean value);

    void setCloudBackupEnabled(BackupPlatform platform, boolean value);

    boolean isCloudBackupEnabled(BackupPlatform platform);

    void setTimelineDayMore(boolean value);

    boolean isTimelineDayMore();

    TimelineConfig getTimelineConfig();

    void setTimelineConfig(TimelineConfig value);

    /**
     * The per-widget counterpart of getTimelineConfig, keyed by app-widget id like the other
     * widget settings.
     */
    TimelineConfig getWidgetTimelineConfig(int id);

    void setWidgetTimelineConfig(int id, TimelineConfig value);

    boolean isMoveCompletedChecklistItemsToBottom();

    void setMoveCompletedChecklistItemsToBottom(boolean value);

    /**
     * Nullable in both directions: a read may give null and a caller may store null.
     */
    @Nullable
    String getFcmToken();

    void setFcmToken(@Nullable String value);
}
