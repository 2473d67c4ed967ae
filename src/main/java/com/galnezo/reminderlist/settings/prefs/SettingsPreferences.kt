/*
 * Stores the app's user settings in one private SharedPreferences file and exposes them as typed
 * getters and setters. A single shared instance is built lazily from the application object
 * through the companion's settings property. Each getter reads one or more keys with a hard-coded
 * default and maps stored ints to enum-like types. Each setter writes through an editor and calls
 * apply. Compound values such as the theme state and the timeline config are written in one
 * editor. Per-widget timeline settings fall back to the global timeline settings until a widget
 * saves its own.
 */
package com.galnezo.reminderlist.settings.prefs

import android.content.Context
import android.content.SharedPreferences
import app.theme.emptyAsNull
import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.features.appwidgets.FontScale
import com.galnezo.reminderlist.features.appwidgets.WidgetMode
import com.galnezo.reminderlist.features.appwidgets.fontScaleFromIndex
import com.galnezo.reminderlist.features.appwidgets.widgetModeFromIndex
import com.galnezo.reminderlist.features.reminders.datefields.RelativeReminder
import com.galnezo.reminderlist.features.reminders.datefields.ReminderTiming
import com.galnezo.reminderlist.features.reminders.datefields.toPatten
import com.galnezo.reminderlist.features.settings.backup.platform.BackupPlatform
import com.galnezo.reminderlist.features.settings.themes.AppTheme
import com.galnezo.reminderlist.features.settings.themes.DisplayModeHelper
import com.galnezo.reminderlist.features.settings.themes.ThemesState
import com.galnezo.reminderlist.features.settings.themes.getDefaultTheme
import com.galnezo.reminderlist.features.settings.themes.themeFromIndex
import com.galnezo.reminderlist.features.timeline.configuration.TimelineConfig
import com.galnezo.reminderlist.features.timeline.configuration.sortModeFromInt
import com.galnezo.reminderlist.util.sonificationFromInt
import org.threeten.bp.LocalTime

/**
 * Implements AppPreferences; the overridden methods form that interface, while getString,
 * putString and the boolean helpers are local.
 */
class SettingsPreferences(context: Context)
	: AppPreferences
{
	companion object
	{
		// Kotlin's default lazy is synchronized, so concurrent first reads still build one
		// instance; the first read of settings must happen only once ReflogApp.requireInstance()
		// can return the application.
		private val lazyInstance = lazy {
			SettingsPreferences(ReflogApp.requireInstance())
		}

		// Every read returns the same instance, so all callers share one SharedPreferences object
		// and its in-memory cache.
		val settings get() = lazyInstance.value
	}

	private val prefsName = "settings_pref"
	private val prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)

	// Per-widget keys put the id before the base name, e.g. id 5 and "tl_show_tags" give
	// "widget_5_tl_show_tags", so they never collide with the unprefixed global key.
	private fun widgetKey(id: Int, base: String): String = "widget_${id}_${base}"

	// generic

	fun getString(key: String, def: String): String {
		// The elvis turns a null result from the platform call into the default, so callers always
		// get a non-null string.
		return prefs.getString(key, def) ?: def
	}

	fun putString(key: String, value: String) {
		// apply updates the in-memory map at once and writes to disk in the background, so a
		// following get sees the new value.
		prefs.edit().putString(key, value).apply()
	}

	private fun getBoolean(key: String, def: Boolean): Boolean {
		return prefs.getBoolean(key, def)
	}

	override fun getInt(key: String, default: Int): Int {
		return prefs.getInt(key, default)
	}

	override fun putInt(key: String, value: Int) {
		prefs.edit().putInt(key, value).apply()
	}

	private fun putBoolean(key: String, value: Boolean) {
		prefs.edit().putBoolean(key, value).apply()
	}

	override fun removeKey(key: String) {
		prefs.edit().remove(key).apply()
	}

	// ----------------- Sonification

	override fun setSonificationMode(key: String, value: Int?) {
		// A null mode is stored as 0, while a never-set key reads back as 1, so clearing the mode
		// is distinguishable from never setting it.
		putInt("${key}_sonification", value ?: 0)
	}

	override fun getSonificationMode(key: String): Int? {
		val value = getInt("${key}_sonification", 1)
		return value.sonificationFromInt()
	}

	// ----------------- Default Reminder

	override fun setDefaultReminderAdded(added: Boolean) {
		prefs.edit().putBoolean("default_reminder_added", added).apply()
	}

	override fun isDefaultReminderAdded(): Boolean {
		return prefs.getBoolean("default_reminder_added", false)
	}

	override fun setDefaultReminder(value: String?) {
		// Null is stored as an empty string, which the getter passes through emptyAsNull instead
		// of falling back to the default pattern.
		putString("task_default_reminder", value ?: "")
	}

	override fun getDefaultReminder(): String? {
		// The default applies only when the key is absent, giving a 15-minute BEFORE relative
		// reminder for fresh installs.
		return getString(
			"task_default_reminder",
			RelativeReminder(ReminderTiming.BEFORE, 15).toPatten()
		).emptyAsNull()
	}

	// ----------------- Themes

	override fun getThemeState(): ThemesState {
		val modeIndex = getInt("theme_mode", 0)
		val mode = DisplayModeHelper.fromIndex(modeIndex)

		// Themes are persisted by their id, so changing the id of a theme
		// breaks reading back selections saved earlier.
		val singleThemeIndex = getInt("selected_theme", getDefaultTheme().id)
		val singleTheme = themeFromIndex(singleThemeIndex)

		val dayThemeIndex = getInt("day_theme", AppTheme.OCEAN.id)
		// Day and night themes pass an explicit fallback to themeFromIndex, unlike the single
		// theme above.
		val dayTheme = themeFromIndex(dayThemeIndex, AppTheme.OCEAN)

		val nightThemeIndex = getInt("night_theme", AppTheme.DARK.id)
		val nightTheme = themeFromIndex(nightThemeIndex, AppTheme.DARK)

		// times are stored as seconds of the day
		val startTime = LocalTime.ofSecondOfDay(
			getInt("night_theme_start_time", 20 * 3600).toLong()
		)
		val endTime = LocalTime.ofSecondOfDay(
			getInt("night_theme_end_time", 7 * 3600).toLong()
		)

		// The night window is passed as a (start, end) pair; start may be later than end, as with
		// the defaults.
		return ThemesState(
			mode,
			singleTheme,
			dayTheme,
			nightTheme,
			startTime to endTime
		)
	}

	override fun setThemeState(themesState: ThemesState) {
		// All six theme keys go through one editor and one apply, so they are committed together.
		val editor = prefs.edit()

		editor.putInt("theme_mode", themesState.mode.id)
		editor.putInt("selected_theme", themesState.singleTheme.id)
		editor.putInt("day_theme", themesState.dayTheme.id)
		editor.putInt("night_theme", themesState.nightTheme.id)
		editor.putInt("night_theme_start_time", themesState.nightTime.first.toSecondOfDay())
		editor.putInt("night_theme_end_time", themesState.nightTime.second.toSecondOfDay())

		editor.apply()
	}

	override fun getSelectedTheme(): AppTheme {
		// Reads the same "selected_theme" key as the single theme in getThemeState, so
		// setSelectedTheme and setThemeState overwrite each other's choice.
		val themeValue = prefs.getInt(
			"selected_theme",
			getDefaultTheme().id
		)
		return themeFromIndex(themeValue)
	}

	override fun setSelectedTheme(theme: AppTheme) {
		prefs.edit().putInt("selected_theme", theme.id).apply()
	}

	// ----------------- BoardPage

	override fun setBoardConfigAllPageDefault(value: Boolean) {
		putBoolean("board_config_all_page_default", value)
	}

	override fun isBoardConfigAllPageDefault(): Boolean {
		return getBoolean("board_config_all_page_default", false)
	}

	// ----------------- WorkManager

	override fun setWorkerVersion(workerName: String, version: Int) {
		// The worker name is appended to the key, so each worker keeps its own version; a
		// never-stored worker reads 0.
		putInt("work_manager_worker_version_$workerName", version)
	}

	override fun getWorkerVersion(workerName: String): Int {
		return getInt("work_manager_worker_version_$workerName", 0)
	}

	// ----------------- AppWidgets

	override fun getAppWidgetDates(id: Int): Pair<Int, Int> {
		// These keys use an "appwidget_" prefix built inline rather than widgetKey; absent values
		// read as 7 and 14.
		val start = getInt("appwidget_start_date_${id}", 7)
		val end = getInt("appwidget_end_date_${id}", 14)
		return start to end
	}

	override fun setAppWidgetDates(id: Int, start: Int, end: Int) {
		// Start and end share one editor, so they are committed together.
		prefs.edit()
			.putInt("appwidget_start_date_${id}", start)
			.putInt("appwidget_end_date_${id}", end)
			.apply()
	}

	override fun getAppWidgetMode(id: Int): WidgetMode {
		val value = getInt("appwidget_mode_${id}", 0)
		return value.widgetModeFromIndex()
	}

	override fun setAppWidgetMode(id: Int, mode: WidgetMode) {
		putInt("appwidget_mode_${id}", mode.value)
	}

	override fun getAppWidgetFontScale(id: Int): FontScale {
		val value = getInt("appwidget_font_scale_${id}", 1)
		return value.fontScaleFromIndex()
	}

	override fun setAppWidgetFontScale(id: Int, scale: FontScale) {
		putInt("appwidget_font_scale_${id}", scale.value)
	}

	override fun getAppWidgetOpacity(id: Int): Int {
		// Returns the stored value as-is with a default of 100; no range is enforced here or in
		// the setter.
		return prefs.getInt("appwidget_opacity_${id}", 100)
	}

	override fun setAppWidgetOpacity(id: Int, opacity: Int) {
		prefs.edit().putInt("appwidget_opacity_${id}", opacity).apply()
	}

	override fun getAppWidgetTheme(id: Int): AppTheme {
		// An unset widget theme reads as DARK's id.
		val value = prefs.getInt("appwidget_theme_${id}", AppTheme.DARK.id)
		return themeFromIndex(value)
	}

	override fun setAppWidgetTheme(id: Int, theme: AppTheme) {
		prefs.edit().putInt("appwidget_theme_${id}", theme.id).apply()
	}

	// ----------------- Calendar sync

	override fun isCalendarSyncEnabled(): Boolean {
		return getBoolean("enable_calendar_sync", false)
	}

	override fun setCalendarSyncEnabled(value: Boolean) {
		putBoolean("enable_calendar_sync", value)
	}

	// ----------------- Cloud Backup

	override fun setCloudBackupEnabled(platform: BackupPlatform, value: Boolean) {
		// The platform id is part of the key, so each backup platform is enabled independently and
		// defaults to off.
		putBoolean("enable_cloud_backup_${platform.id}", value)
	}

	override fun isCloudBackupEnabled(platform: BackupPlatform): Boolean {
		return getBoolean("enable_cloud_backup_${platform.id}", false)
	}

	// ----------------- Timeline

	override fun setTimelineDayMore(value: Boolean) {
		putBoolean("tl_day_more", value)
	}

	override fun isTimelineDayMore(): Boolean {
		return getBoolean("tl_day_more", false)
	}

	override fun getTimelineConfig(): TimelineConfig {
		// Each field reads its own "tl_" key; an absent key yields the default shown beside it,
		// e.g. 30 for the reminder and event day counts.
		return TimelineConfig(
			showCompletedTasks = prefs.getBoolean("tl_show_completed_tasks", true),
			showTags = prefs.getBoolean("tl_show_tags", true),
			showTimestamp = prefs.getBoolean("tl_show_timestamp", true),
			showCalendarEventColor = prefs.getBoolean("tl_show_calendar_event_color", true),
			dateOrderDesc = prefs.getBoolean("tl_order_desc", false),
			itemOrder = prefs.getInt("tl_item_order", 0).sortModeFromInt(),
			showDescription = prefs.getBoolean("tl_show_description", true),
			showNotes = prefs.getBoolean("tl_show_notes", true),
			showChecklists = prefs.getBoolean("tl_show_checklists", true),
			showCompletedChecklists = prefs.getBoolean("tl_show_completed_checklists", false),
			showDrafts = prefs.getBoolean("tl_show_drafts", true),
			showCompletedDrafts = prefs.getBoolean("tl_show_completed_drafts", true),
			showEmptyDates = prefs.getBoolean("tl_show_empty_dates", true),
			showReminders = prefs.getInt("tl_show_reminder_days", 30),
			showEvents = prefs.getInt("tl_show_calendar_events_days", 30),
			showRepeatingTasks = prefs.getInt("tl_show_repeating_tasks_days", -1),
			showCards = prefs.getBoolean("tl_show_timeline_cards", true),
		)
	}

	override fun setTimelineConfig(value: TimelineConfig) {
		// The inner apply is Kotlin's scope function returning the editor; the trailing apply() is
		// the editor's commit, and without it none of these puts would be saved.
		prefs.edit().apply {
			// Key names here must match getTimelineConfig exactly, or saved values would be
			// ignored on the next read.
			putBoolean("tl_show_completed_tasks", value.showCompletedTasks)
			putBoolean("tl_show_tags", value.showTags)
			putBoolean("tl_show_timestamp", value.showTimestamp)
			putBoolean("tl_show_calendar_event_color", value.showCalendarEventColor)
			putBoolean("tl_order_desc", value.dateOrderDesc)
			putInt("tl_item_order", value.itemOrder.value)
			putBoolean("tl_show_description", value.showDescription)
			putBoolean("tl_show_notes", value.showNotes)
			putBoolean("tl_show_checklists", value.showChecklists)
			putBoolean("tl_show_completed_checklists", value.showCompletedChecklists)
			putBoolean("tl_show_drafts", value.showDrafts)
			putBoolean("tl_show_completed_drafts", value.showCompletedDrafts)
			putBoolean("tl_show_empty_dates", value.showEmptyDates)
			putInt("tl_show_reminder_days", value.showReminders)
			putInt("tl_show_calendar_events_days", value.showEvents)
			putInt("tl_show_repeating_tasks_days", value.showRepeatingTasks)
			putBoolean("tl_show_timeline_cards", value.showCards)
		}.apply()
	}

	override fun getWidgetTimelineConfig(id: Int): TimelineConfig {
		// Every per-widget key defaults to the global config, so a widget that has never saved
		// follows later changes to the global timeline settings.
		val defaults = getTimelineConfig()
		return TimelineConfig(
			showCompletedTasks = prefs.getBoolean(widgetKey(id, "tl_show_completed_tasks"), defaults.showCompletedTasks),
			showTags = prefs.getBoolean(widgetKey(id, "tl_show_tags"), defaults.showTags),
			showTimestamp = prefs.getBoolean(widgetKey(id, "tl_show_timestamp"), defaults.showTimestamp),
			showCalendarEventColor = prefs.getBoolean(widgetKey(id, "tl_show_calendar_event_color"), defaults.showCalendarEventColor),
			dateOrderDesc = prefs.getBoolean(widgetKey(id, "tl_order_desc"), defaults.dateOrderDesc),
			itemOrder = prefs.getInt(widgetKey(id, "tl_item_order"), defaults.itemOrder.value).sortModeFromInt(),
			showDescription = prefs.getBoolean(widgetKey(id, "tl_show_description"), defaults.showDescription),
			showNotes = prefs.getBoolean(widgetKey(id, "tl_show_notes"), defaults.showNotes),
			showChecklists = prefs.getBoolean(widgetKey(id, "tl_show_checklists"), defaults.showChecklists),
			showCompletedChecklists = prefs.getBoolean(widgetKey(id, "tl_show_completed_checklists"), defaults.showCompletedChecklists),
			showDrafts = prefs.getBoolean(widgetKey(id, "tl_show_drafts"), defaults.showDrafts),
			showCompletedDrafts = prefs.getBoolean(widgetKey(id, "tl_show_completed_drafts"), defaults.showCompletedDrafts),
			showEmptyDates = prefs.getBoolean(widgetKey(id, "tl_show_empty_dates"), defaults.showEmptyDates),
			showReminders = prefs.getInt(widgetKey(id, "tl_show_reminder_days"), defaults.showReminders),
			showEvents = prefs.getInt(widgetKey(id, "tl_show_calendar_events_days"), defaults.showEvents),
			showRepeatingTasks = prefs.getInt(widgetKey(id, "tl_show_repeating_tasks_days"), defaults.showRepeatingTasks),
			showCards = prefs.getBoolean(widgetKey(id, "tl_show_timeline_cards"), defaults.showCards),
		)
	}

	override fun setWidgetTimelineConfig(id: Int, value: TimelineConfig) {
		// Writes all 17 per-widget keys at once, so after the first save the widget no longer
		// follows any global timeline setting.
		prefs.edit().apply {
			putBoolean(widgetKey(id, "tl_show_completed_tasks"), value.showCompletedTasks)
			putBoolean(widgetKey(id, "tl_show_tags"), value.showTags)
			putBoolean(widgetKey(id, "tl_show_timestamp"), value.showTimestamp)
			putBoolean(widgetKey(id, "tl_show_calendar_event_color"), value.showCalendarEventColor)
			putBoolean(widgetKey(id, "tl_order_desc"), value.dateOrderDesc)
			putInt(widgetKey(id, "tl_item_order"), value.itemOrder.value)
			putBoolean(widgetKey(id, "tl_show_description"), value.showDescription)
			putBoolean(widgetKey(id, "tl_show_notes"), value.showNotes)
			putBoolean(widgetKey(id, "tl_show_checklists"), value.showChecklists)
			putBoolean(widgetKey(id, "tl_show_completed_checklists"), value.showCompletedChecklists)
			putBoolean(widgetKey(id, "tl_show_drafts"), value.showDrafts)
			putBoolean(widgetKey(id, "tl_show_completed_drafts"), value.showCompletedDrafts)
			putBoolean(widgetKey(id, "tl_show_empty_dates"), value.showEmptyDates)
			putInt(widgetKey(id, "tl_show_reminder_days"), value.showReminders)
			putInt(widgetKey(id, "tl_show_calendar_events_days"), value.showEvents)
			putInt(widgetKey(id, "tl_show_repeating_tasks_days"), value.showRepeatingTasks)
			putBoolean(widgetKey(id, "tl_show_timeline_cards"), value.showCards)
		}.apply()
	}

	// ----------------- Checklist

	override fun isMoveCompletedChecklistItemsToBottom(): Boolean {
		return getBoolean("move_completed_checklist_items_to_bottom", false)
	}

	override fun setMoveCompletedChecklistItemsToBottom(value: Boolean) {
		putBoolean("move_completed_checklist_items_to_bottom", value)
	}
	// ----------------- FCM

	override fun getFcmToken(): String? {
		// The empty default passes through emptyAsNull, so a missing token reads as null.
		return getString("fcm_token", "").emptyAsNull()
	}

	override fun setFcmToken(value: String?) {
		// A null or empty token removes the key, so an empty string is never stored; anything else
		// is saved as-is.
		value?.emptyAsNull()?.let { putString("fcm_token", it) }
			?: removeKey("fcm_token")
	}
}
