/*
 * Collects the app's analytics event definitions in one singleton. Events without parameters are
 * shared vals created once. Each function builds a new AnalyticsEvent per call and fills its
 * parameters from its arguments through chained withParam calls, turning enums, platforms and
 * add-ons into strings or keys along the way. Most functions only return the event and leave the
 * caller to send it with track(); logLogin and logSignUp instead build and track two events each
 * and return nothing. Optional values go through withOptionalParam or an explicit check, so an
 * absent value leaves its key out.
 */
package com.galnezo.reminderlist.analytics

import com.galnezo.reminderlist.features.note.NoteType
import com.galnezo.reminderlist.features.purchases.AddOn
import com.galnezo.reminderlist.features.purchases.AddOnDialog
import com.galnezo.reminderlist.features.settings.backup.platform.BackupPlatform
import com.galnezo.reminderlist.features.settings.themes.AppTheme
import com.galnezo.reminderlist.util.daysBetween
import org.threeten.bp.LocalDate

object Events {
    /**
     * Each of these vals is one instance, built when Events is first accessed and reused on every
     * track, so each keeps a single params map; a withParam call on any of them stays in that map
     * for every later use, while the functions below build a new event each time.
     */
    val deleteLogEvent = AnalyticsEvent("delete_log")
    val taskReminderDeleteEvent = AnalyticsEvent("task_reminder_delete")
    val addToCalendarLogEvent = AnalyticsEvent("add_to_calendar_log")
    val duplicateLogEvent = AnalyticsEvent("duplicate_log")
    val addLogEvent = AnalyticsEvent("add_log")
    val shareLogEvent = AnalyticsEvent("share_log")
    val pinToNotificationEvent = AnalyticsEvent("pin_to_notification")
    val createTagEvent = AnalyticsEvent("create_tag")
    val updateTagEvent = AnalyticsEvent("update_tag")
    val deleteTagEvent = AnalyticsEvent("delete_tag")
    val todayIconTappedEvent = AnalyticsEvent("today_icon_tapped")
    val shareAppEvent = AnalyticsEvent("share_app")
    val rateAppEvent = AnalyticsEvent("rate_app")
    val reportBugEvent = AnalyticsEvent("report_bug")
    val userGuideEvent = AnalyticsEvent("user_guide")
    val deleteBookmarkEvent = AnalyticsEvent("delete_bookmark")
    private val unfinishedTasksSelectAll = AnalyticsEvent("unfinished_tasks_select_all")
    private val unfinishedTasksDeselectAll = AnalyticsEvent("unfinished_tasks_deselect_all")
    /**
     * The calendar permission and sync events carry no parameters; the outcome is carried only by
     * the event name, such as granted versus denied or enable versus disable.
     */
    val calendarPermissionGrantedEvent = AnalyticsEvent("calendar_permission_granted")
    val calendarPermissionDeniedEvent = AnalyticsEvent("calendar_permission_denied")
    val calendarSyncStartedEvent = AnalyticsEvent("calendar_sync_started")
    val calendarSyncStoppedEvent = AnalyticsEvent("calendar_sync_stopped")
    val calendarAccountEnableEvent = AnalyticsEvent("calendar_account_enable")
    val calendarAccountDisableEvent = AnalyticsEvent("calendar_account_disable")
    val calendarSyncRefreshedEvent = AnalyticsEvent("calendar_sync_refreshed")

    /**
     * Source is stored as given under the key source with no check on its value, so an empty
     * string is recorded as an empty parameter.
     */
    fun checklistItemCompleted(source: String): AnalyticsEvent {
        return AnalyticsEvent("checklist_item_completed").withParam("source", source)
    }

    fun settingsBatteryOptimizationOpened(): AnalyticsEvent {
        return AnalyticsEvent("settings_battery_optimization_opened")
    }

    fun checklistItemDeleted(source: String): AnalyticsEvent {
        return AnalyticsEvent("checklist_item_deleted").withParam("source", source)
    }

    fun settingsNotificationsOpened(): AnalyticsEvent {
        return AnalyticsEvent("settings_notifications_opened")
    }

    fun checklistItemsReordered(source: String): AnalyticsEvent {
        return AnalyticsEvent("checklist_items_reordered").withParam("source", source)
    }

    fun userPasswordPinVerified(): AnalyticsEvent {
        return AnalyticsEvent("user_password_pin_verified")
    }

    fun backupConnect(platform: BackupPlatform): AnalyticsEvent {
        // Only the platform's id is stored under the key platform, not the BackupPlatform object,
        // so the logged value is whatever id that platform reports.
        return AnalyticsEvent("backup_connect").withParam("platform", platform.id)
    }

    fun userPasswordChangeRequested(): AnalyticsEvent {
        return AnalyticsEvent("user_password_change_requested")
    }

    fun convertType(toType: NoteType, undo: Boolean): AnalyticsEvent {
        // The when is an expression, so Kotlin requires it to cover every NoteType constant;
        // adding a constant to NoteType fails to compile until a branch is added here.
        val event: AnalyticsEvent =
            AnalyticsEvent("convert_type").withParam("undo", undo).withParam(
                "type",
                when (toType) {
                    NoteType.TASK -> "task"
                    // LOG is reported with the type string note, not log;
                    // convertType(NoteType.LOG, true) yields convert_type with undo=true and
                    // type=note.
                    NoteType.LOG -> "note"
                }
            )
        return event
    }

    fun userPasswordChanged(): AnalyticsEvent {
        return AnalyticsEvent("user_password_changed")
    }

    fun boardListCreate(): AnalyticsEvent {
        return AnalyticsEvent("board_list_create")
    }

    fun userPinGenerationSuccess(action: String): AnalyticsEvent {
        return AnalyticsEvent("user_pin_generation_success").withParam("action", action)
    }

    fun createBookmark(numTags: Int): AnalyticsEvent {
        return AnalyticsEvent("create_bookmark").withParam("num_tags", numTags)
    }

    fun userPinGenerationFailed(action: String): AnalyticsEvent {
        return AnalyticsEvent("user_pin_generation_failed").withParam("action", action)
    }

    fun createItem(
        type: NoteType,
        numTags: Int,
        forBoard: Boolean,
        fromBookmark: Boolean,
        reminder: Boolean
    ): AnalyticsEvent {
        // The event name depends on type, and only the task branch adds reminder, since create_log
        // never carries one; the following lines extend whichever event the branch produced.
        val event =
            when (type) {
                NoteType.TASK -> AnalyticsEvent("create_task").withParam("reminder", value = reminder)
                NoteType.LOG -> AnalyticsEvent("create_log")
            }
        // The results of these withParam calls are not needed because withParam mutates the same
        // event and returns it. For createItem(TASK, 2, false, true, true) the result is
        // create_task with reminder=true, num_tags=2, from_bookmark=true and for_board=false.
        event.withParam("num_tags", numTags)
        event.withParam("from_bookmark", fromBookmark)
        event.withParam("for_board", forBoard)
        return event
    }

    fun userPinVerificationAborted(action: String?): AnalyticsEvent {
        // A null action is recorded as the string unknown, so the action key is always present.
        return AnalyticsEvent("user_pin_verification_aborted").withParam("action", action ?: "unknown")
    }

    /**
     * repeatMode is logged as a free-form string and repeatInterval as an Int; updateReminder and
     * repeatingTaskCreated use the same pair of keys.
     */
    fun createReminder(repeatMode: String, repeatInterval: Int): AnalyticsEvent {
        return AnalyticsEvent("create_reminder").withParam("repeat_mode", repeatMode)
            .withParam("repeat_interval", repeatInterval)
    }

    fun inAppReviewFlowCustomShown(): AnalyticsEvent {
        return AnalyticsEvent("in_app_review_flow_custom_shown")
    }

    fun userPinVerificationFailed(action: String): AnalyticsEvent {
        return AnalyticsEvent("user_pin_verification_failed").withParam("action", action)
    }

    fun userPinVerificationSuccess(action: String): AnalyticsEvent {
        return AnalyticsEvent("user_pin_verification_success").withParam("action", action)
    }

    fun deeplinkError(
        scheme: String,
        host: String,
        error: String
    ): AnalyticsEvent {
        // The params map is a HashMap, so the order of these withParam calls does not affect the
        // stored entries; the error argument goes under error_type.
        return AnalyticsEvent("deeplink_error").withParam("host", host).withParam(
            "scheme",
            scheme
        ).withParam("error_type", error)
    }

    fun previewTheme(theme: String): AnalyticsEvent {
        return AnalyticsEvent("preview_theme").withParam("theme", theme)
    }

    fun deeplinkOpen(scheme: String, host: String): AnalyticsEvent {
        return AnalyticsEvent("deeplink_open").withParam("host", host).withParam("scheme", scheme)
    }

    fun purchase(
        value: Double,
        currency: String,
        transactionId: String,
        sku: String
    ): AnalyticsEvent {
        // The single value argument is written three times, under value, price and cprice, so all
        // three keys hold the same Double; for value 4.99 each key holds 4.99.
        return AnalyticsEvent("purchase").withParam("currency", currency)
            .withParam("transaction_id", transactionId).withParam("value", value)
            .withParam("price", value).withParam("cprice", value).withParam("sku", sku)
    }

    fun deleteReminder(
        repeatMode: String,
        defaultReminder: Boolean
    ): AnalyticsEvent {
        // defaultReminder is converted to the string yes or no instead of a Boolean, so false is
        // stored as no.
        return AnalyticsEvent("delete_reminder").withParam("repeat_mode", repeatMode)
            .withParam("default_reminder", if (defaultReminder) "yes" else "no")
    }

    /**
     * Unlike the event builders, this function tracks immediately and returns Unit; it sends
     * user_login_success first and then login, both with the same method value, so one call
     * produces two events.
     */
    fun logLogin(source: String) {
        AnalyticsEvent("user_login_success").withParam("method", source).track()
        AnalyticsEvent("login").withParam("method", source).track()
    }

    fun userRegisterError(source: String): AnalyticsEvent {
        return AnalyticsEvent("user_register_error").withParam("method", source)
    }

    fun backupDisconnect(platform: BackupPlatform): AnalyticsEvent {
        return AnalyticsEvent("backup_disconnect").withParam("platform", platform.id)
    }

    fun applyTheme(theme: String): AnalyticsEvent {
        return AnalyticsEvent("apply_theme").withParam("theme", theme)
    }

    /**
     * Mirrors logLogin for registration: user_register_success is tracked before sign_up, each
     * with method set to source, and nothing is returned for the caller to track.
     */
    fun logSignUp(source: String) {
        AnalyticsEvent("user_register_success").withParam("method", source).track()
        AnalyticsEvent("sign_up").withParam("method", source).track()
    }

    fun pollingBgError(): AnalyticsEvent {
        return AnalyticsEvent("polling_bg_error")
    }

    fun pollingBgSkipped(): AnalyticsEvent {
        return AnalyticsEvent("polling_bg_skipped")
    }

    fun pollingBgSuccess(): AnalyticsEvent {
        return AnalyticsEvent("polling_bg_success")
    }

    fun repeatingTaskCreated(mode: String, repeatInterval: Int): AnalyticsEvent {
        return AnalyticsEvent("repeating_task_created").withParam("repeat_mode", mode)
            .withParam("repeat_interval", repeatInterval)
    }

    fun updateBookmark(numTagsAdded: Int, numTagsRemoved: Int): AnalyticsEvent {
        return AnalyticsEvent("update_bookmark").withParam("num_tags_added", numTagsAdded)
            .withParam("num_tags_removed", numTagsRemoved)
    }

    fun syncEarlyAccessValidated(): AnalyticsEvent {
        return AnalyticsEvent("sync_early_access_validated")
    }

    fun repeatingTaskDeleted(mode: String): AnalyticsEvent {
        return AnalyticsEvent("repeating_task_deleted").withParam("repeat_mode", mode)
    }

    fun syncEarlyAccessValidationFailed(): AnalyticsEvent {
        return AnalyticsEvent("sync_early_access_validation_failed")
    }

    fun updateItem(
        type: NoteType,
        numTagsAdded: Int,
        numTagsRemoved: Int,
        timestampUpdated: Boolean
    ): AnalyticsEvent {
        // Splits by type as createItem does, here into update_task or update_log; both branches
        // then receive the same three keys.
        val event = when (type) {
            NoteType.TASK -> AnalyticsEvent("update_task")
            NoteType.LOG -> AnalyticsEvent("update_log")
        }
        event.withParam("num_tags_added", numTagsAdded)
        event.withParam("num_tags_removed", numTagsRemoved)
        event.withParam("timestamp_updated", timestampUpdated)
        return event
    }

    fun repeatingTaskReminderAdded(pattern: String): AnalyticsEvent {
        return AnalyticsEvent("repeating_task_reminder_added").withParam("reminder_pattern", pattern)
    }

    fun updateReminder(repeatMode: String, repeatInterval: Int): AnalyticsEvent {
        return AnalyticsEvent("update_reminder").withParam("repeat_mode", repeatMode)
            .withParam("repeat_interval", repeatInterval)
    }

    fun toggleReminder(enable: Boolean, defaultReminder: Boolean): AnalyticsEvent {
        // enable is stored as a Boolean while defaultReminder uses the yes or no strings, so the
        // two flags of this event have different value types.
        return AnalyticsEvent("toggle_reminder").withParam("enable", enable)
            .withParam("default_reminder", if (defaultReminder) "yes" else "no")
    }

    fun repeatingTaskReminderDeleted(): AnalyticsEvent {
        return AnalyticsEvent("repeating_task_reminder_deleted")
    }

    fun backupFailure(platform: BackupPlatform, source: String): AnalyticsEvent {
        // The platform id and source string are both required; backupSuccessful builds the same
        // keys under a different event name.
        return AnalyticsEvent("backup_failure").withParam("platform", platform.id)
            .withParam("source", source)
    }

    fun repeatingTaskReminderUpdated(pattern: String): AnalyticsEvent {
        return AnalyticsEvent("repeating_task_reminder_updated").withParam("reminder_pattern", pattern)
    }

    fun backupSuccessful(platform: BackupPlatform, source: String): AnalyticsEvent {
        return AnalyticsEvent("backup_successful").withParam("platform", platform.id)
            .withParam("source", source)
    }

    fun updateTlConfig(type: String, status: Boolean, name: String = ""): AnalyticsEvent {
        val event = AnalyticsEvent("update_tl_config").withParam("type", type)
            .withParam("status", status)
        // mode_name is added only for a non-empty name, so the default empty string leaves the key
        // out; updateTlConfig("a", true) gives type and status only, while passing name "b" also
        // adds mode_name=b.
        if (name.isNotEmpty()) {
            event.withParam("mode_name", name)
        }
        return event
    }

    fun bannerDismissed(id: String): AnalyticsEvent {
        return AnalyticsEvent("banner_dismissed").withParam("banner_id", id)
    }

    fun exportError(type: String): AnalyticsEvent {
        return AnalyticsEvent("export_error").withParam("type", type)
    }

    fun bannerSeen(id: String): AnalyticsEvent {
        return AnalyticsEvent("banner_seen").withParam("banner_id", id)
    }

    fun exportLogs(numLogs: Int, type: String): AnalyticsEvent {
        return AnalyticsEvent("export_logs").withParam("num_logs", numLogs).withParam("type", type)
    }

    fun repeatingTaskUpdated(
        repeatMode: String,
        repeatInterval: Int,
        basicDetailsUpdated: Boolean,
        repetitionUpdated: Boolean,
        checklistUpdated: Boolean,
        endDateUpdated: Boolean
    ): AnalyticsEvent {
        // All four update flags are stored as Booleans every time, so a false flag still appears
        // in the event instead of being left out.
        return AnalyticsEvent("repeating_task_updated").withParam("repeat_interval", repeatInterval)
            .withParam("repeat_mode", repeatMode)
            .withParam("basic_details_updated", basicDetailsUpdated)
            .withParam("repetition_updated", repetitionUpdated)
            .withParam("checklist_updated", checklistUpdated)
            .withParam("end_date_updated", endDateUpdated)
    }

    fun firstTimeline(onboarding: String?): AnalyticsEvent {
        // withOptionalParam skips a null value, so firstTimeline(null) yields first_timeline with
        // no onboarding key, while a non-null string is stored as is.
        return AnalyticsEvent("first_timeline").withOptionalParam("onboarding", onboarding)
    }

    fun taskRescheduled(source: String): AnalyticsEvent {
        return AnalyticsEvent("task_rescheduled").withParam("source", source)
    }

    fun userLogoutForced(): AnalyticsEvent {
        return AnalyticsEvent("user_logout_forced")
    }

    fun bannerTapped(id: String): AnalyticsEvent {
        return AnalyticsEvent("banner_tapped").withParam("banner_id", id)
    }

    fun widgetSettingsApplied(theme: AppTheme, opacity: Int): AnalyticsEvent {
        // theme.name and opacity are stored as given; this function does not check the range of
        // opacity.
        return AnalyticsEvent("widget_settings_applied").withParam("theme", theme.name)
            .withParam("opacity", opacity)
    }

    fun fullSyncBgError(): AnalyticsEvent {
        return AnalyticsEvent("full_sync_bg_error")
    }

    fun searchTags(emptyResult: Boolean): AnalyticsEvent {
        return AnalyticsEvent("search_tags").withParam("empty_result", emptyResult)
    }

    fun fullSyncBgSkipped(): AnalyticsEvent {
        return AnalyticsEvent("full_sync_bg_skipped")
    }

    fun featureguardSee(feature: AddOnDialog): AnalyticsEvent {
        // Both keys come from one AddOnDialog: add_on from its addOn's key and feature from its
        // name; featureguardUpgrade builds the same pair.
        return AnalyticsEvent("featureguard_see").withParam("add_on", feature.addOn.key)
            .withParam("feature", feature.name)
    }

    fun boardAllListsSelected(): AnalyticsEvent {
        return AnalyticsEvent("board_all_lists_selected")
    }

    fun fullSyncBgSuccess(): AnalyticsEvent {
        return AnalyticsEvent("full_sync_bg_success")
    }

    fun boardItemDragDrop(): AnalyticsEvent {
        return AnalyticsEvent("board_item_drag_drop")
    }

    fun selectDate(date: LocalDate, source: String): AnalyticsEvent {
        // day_diff is computed when the event is built, from LocalDate.now() on the system default
        // clock to date via daysBetween, so the same date argument gives a different value on a
        // different day.
        return AnalyticsEvent("select_date").withParam("day_diff", LocalDate.now().daysBetween(date))
            .withParam("source", source)
    }

    fun boardListDraftMoveAll(completed: Boolean, count: Int): AnalyticsEvent {
        // The completed flag selects the event name instead of being a parameter; for
        // completed=false and count 5 the event is board_list_draft_move_all_incomplete with
        // count=5.
        return AnalyticsEvent(if (completed) "board_list_draft_move_all_completed" else "board_list_draft_move_all_incomplete").withParam(
            "count",
            count
        )
    }

    fun taskReminderSet(source: String, pattern: String, diff: Long?): AnalyticsEvent {
        // diff is optional and goes through withOptionalParam, so a null Long leaves out the diff
        // key while source and reminder_pattern are always set.
        return AnalyticsEvent("task_reminder_set").withParam("source", source)
            .withOptionalParam("diff", diff).withParam("reminder_pattern", pattern)
    }

    fun boardListDragDrop(): AnalyticsEvent {
        return AnalyticsEvent("board_list_drag_drop")
    }

    fun taskSetTime(source: String): AnalyticsEvent {
        return AnalyticsEvent("task_set_time").withParam("source", source)
    }

    fun boardListSelected(source: String): AnalyticsEvent {
        return AnalyticsEvent("board_list_selected").withParam("source", source)
    }

    fun userAccountDeleted(): AnalyticsEvent {
        return AnalyticsEvent("user_account_deleted")
    }

    fun boardListSorted(order: String): AnalyticsEvent {
        return AnalyticsEvent("board_list_sorted").withParam("order", order)
    }

    fun reminderSnoozed(snoozeLength: Int): AnalyticsEvent {
        return AnalyticsEvent("reminder_snoozed").withParam("snooze_length", snoozeLength)
    }

    fun freeTrial(addOn: AddOn): AnalyticsEvent {
        // Records the add-on's key, not the AddOn object, under add_on.
        return AnalyticsEvent("free_trial").withParam("add_on", addOn.key)
    }

    fun taskGeneratorTaskIsDeleted(): AnalyticsEvent {
        return AnalyticsEvent("task_generator_task_is_deleted")
    }

    fun bulkAction(action: String, total: Int): AnalyticsEvent {
        // The event name is built by prefixing action with bulk_, so bulkAction("delete", 3)
        // yields bulk_delete with total=3; action is not checked, so an empty string gives the
        // name bulk_.
        return AnalyticsEvent("bulk_" + action).withParam("total", total)
    }

    fun addonPurchaseCancelled(sku: String): AnalyticsEvent {
        // The purchase result events store the raw sku string under add_on, the same key that
        // freeTrial fills with an AddOn key.
        return AnalyticsEvent("addon_purchase_cancelled").withParam("add_on", sku)
    }

    fun inAppReviewFlowGoogleTentative(): AnalyticsEvent {
        return AnalyticsEvent("in_app_review_flow_google_tentative")
    }

    fun taskGeneratorTaskIsNull(): AnalyticsEvent {
        return AnalyticsEvent("task_generator_task_is_null")
    }

    fun addonPurchaseCompleted(sku: String): AnalyticsEvent {
        return AnalyticsEvent("addon_purchase_completed").withParam("add_on", sku)
    }

    fun taskGeneratorTaskIsSynced(): AnalyticsEvent {
        return AnalyticsEvent("task_generator_task_is_synced")
    }

    fun addonPurchaseError(sku: String): AnalyticsEvent {
        return AnalyticsEvent("addon_purchase_error").withParam("add_on", sku)
    }

    fun taskGeneratorTasksCreated(count: Int): AnalyticsEvent {
        // The task generator count events share the key count as an Int, while the task generator
        // events without parameters record only which case occurred.
        return AnalyticsEvent("task_generator_tasks_created").withParam("count", count)
    }

    fun addonPurchase(sku: String): AnalyticsEvent {
        return AnalyticsEvent("addon_purchase").withParam("add_on", sku)
    }

    fun taskGeneratorTasksDeleted(count: Int): AnalyticsEvent {
        return AnalyticsEvent("task_generator_tasks_deleted").withParam("count", count)
    }

    fun featureguardUpgrade(feature: AddOnDialog): AnalyticsEvent {
        return AnalyticsEvent("featureguard_upgrade").withParam("add_on", feature.addOn.key)
            .withParam("feature", feature.name)
    }

    fun taskGeneratorTasksUpdated(count: Int): AnalyticsEvent {
        return AnalyticsEvent("task_generator_tasks_updated").withParam("count", count)
    }

    fun boardListDraftAction(action: String, source: String): AnalyticsEvent {
        return AnalyticsEvent("board_list_draft_action").withParam("action", action)
            .withParam("source", source)
    }

    fun ecommercePurchaseAll(
        value: Double,
        currency: String,
        transactionId: String,
        sku: String,
        fake: Int
    ): AnalyticsEvent {
        // Carries the same currency, transaction_id, value, price, cprice and sku keys as
        // purchase, plus fake as an Int; value again fills three keys.
        return AnalyticsEvent("ecommerce_purchase_all").withParam("currency", currency)
            .withParam("transaction_id", transactionId).withParam("value", value)
            .withParam("price", value).withParam("cprice", value).withParam("sku", sku)
            .withParam("fake", fake)
    }

    fun userLogout(): AnalyticsEvent {
        return AnalyticsEvent("user_logout")
    }

    fun checklistCreated(source: String): AnalyticsEvent {
        return AnalyticsEvent("checklist_created").withParam("source", source)
    }

    fun userLoginError(source: String): AnalyticsEvent {
        // userLoginError and userRegisterError store source under method, the same key the success
        // events from logLogin and logSignUp use.
        return AnalyticsEvent("user_login_error").withParam("method", source)
    }

    fun checklistItemAdded(source: String): AnalyticsEvent {
        return AnalyticsEvent("checklist_item_added").withParam("source", source)
    }

    fun backupManually(platform: BackupPlatform): AnalyticsEvent {
        // Like backupConnect and backupDisconnect, this records only platform.id.
        return AnalyticsEvent("backup_manually").withParam("platform", platform.id)
    }
}
