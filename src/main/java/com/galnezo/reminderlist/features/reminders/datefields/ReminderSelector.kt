/*
 * Drives the reminder field of an editor. bind stores the current RelativeReminder and a base time
 * of day and renders the field's text. A tap runs the purchase flow before opening a sheet of
 * choices: clearing (only when a reminder is set), a custom sheet, and seven presets. Every choice
 * goes out through onSelected. The stored selection changes only when bind is called again, not
 * when an option is picked.
 */
package com.galnezo.reminderlist.features.reminders.datefields

import android.content.Context
import android.view.View
import android.widget.TextView
import app.router.Screen
import app.theme.ColorResolver
import app.theme.delta as deltaNew
import app.theme.findView
import app.theme.setDeltaTag
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.data.settings.AppSettings
import com.galnezo.reminderlist.features.note.suggestions.SuggestionItem
import com.galnezo.reminderlist.features.note.suggestions.SuggestionsSheet
import com.galnezo.reminderlist.features.purchases.AddOnDialog
import com.galnezo.reminderlist.features.purchases.FreeTrialController
import com.galnezo.reminderlist.features.purchases.PurchaseScreenFactory
import com.galnezo.reminderlist.features.purchases.PurchaseValidator
import com.galnezo.reminderlist.features.task.repeating.reminder.CustomReminderSheet
import com.galnezo.reminderlist.util.withTimeOfDay
import org.threeten.bp.LocalTime
import org.threeten.bp.ZonedDateTime

class ReminderSelector(
    private val context: Context,
    root: View,
    private val host: Screen<*>?,
    private val onSelected: (RelativeReminder?) -> Unit
) {
    private val reminderView: TextView = root.findView(R.id.option_assign_reminder)
    private val purchaseManager: PurchaseValidator = PurchaseValidator.PurchaseValidatorFactory.create(context)
    private val settings = AppSettings(context)
    /**
     * Gate for the reminders add-on, built from the purchase validator and settings and handed to
     * the suggestions sheet.
     */
    private val featureGate = FreeTrialController(
        purchaseManager,
        settings,
        AddOnDialog.TASK_REMINDERS
    )

    /**
     * Both fields are set only by bind. Before that, a tap opens the sheet with no current
     * reminder and with presets lacking a time suffix.
     */
    private var selectedOffset: RelativeReminder? = null
    private var baseTime: LocalTime? = null

    init {
        // Tags the view under the same "reminder" key that bind later passes to delta.
        reminderView.setDeltaTag("reminder", "")

        reminderView.setOnClickListener {
            // allowRepeat is true when a reminder already exists. On access the options open with
            // the current selection; otherwise the add-on purchase screen is pushed, but only if a
            // host exists.
            purchaseManager.validateFlow(
                anchorView = root,
                targetFeature = AddOnDialog.TASK_REMINDERS,
                allowRepeat = selectedOffset != null,
                onAccess = { showOptions(selectedOffset) },
                onLoginRequired = { host?.push(PurchaseScreenFactory.createAddOnScreen(AddOnDialog.REMINDERS)) }
            )
        }
        featureGate.checkFeatureGuard()
    }

    private fun notifySelected(offset: RelativeReminder?) {
        onSelected(offset)
    }

    private fun showOptions(offset: RelativeReminder?) {
        val tod = baseTime
        // The base time of day is placed on today's date, so BEFORE presets can show the clock
        // time they resolve to, such as 15 minutes before 10:00 showing 09:45.
        val initialDateTime = if (tod != null) ZonedDateTime.now().withTimeOfDay(tod) else null
        val defaultReminders = listOf(
            RelativeReminder(ReminderTiming.BEFORE, 0),
            RelativeReminder(ReminderTiming.BEFORE, 15),
            RelativeReminder(ReminderTiming.BEFORE, 60),
            RelativeReminder(ReminderTiming.BEFORE, 240),
            RelativeReminder(ReminderTiming.ON_THE_DAY, 9 * 60),
            RelativeReminder(ReminderTiming.ON_THE_DAY, 13 * 60),
            RelativeReminder(ReminderTiming.ON_THE_DAY, 16 * 60)
        )

        val options = mutableListOf<SuggestionItem>()

        // The clearing option is listed first and reports null, meaning no reminder.
        if (offset != null) {
            options.add(
                SuggestionItem(context.getString(R.string.repeating_task_no_reminder_suggestion), R.drawable.ic_menu_close_theme_24dp) {
                    notifySelected(null)
                }
            )
        }

        options.add(
            SuggestionItem(context.getString(R.string.generic_custom), R.drawable.ic_settings_black_24dp) {
                // The custom sheet opens pre-filled with the current offset and reports its result
                // through the same callback.
                CustomReminderSheet(context) { notifySelected(it) }.show(offset)
            }
        )

        options.addAll(defaultReminders.map {
            SuggestionItem(it.toPhrase(context, initialDateTime)) {
                notifySelected(it)
            }
        })

        // Screens the sheet asks to open are pushed on the host and dropped when there is no host.
        SuggestionsSheet(context) { host?.push(it) }.show(options, featureGate)
    }

    fun bind(offset: RelativeReminder?, baseTime: LocalTime) {
        selectedOffset = offset
        this.baseTime = baseTime

        // With no offset, or a blank phrase, the add-reminder prompt is shown in the primary text
        // colour. A set reminder shows its simple phrase in colorSecondary.
        reminderView.deltaNew("reminder", offset?.toSimplePhrase(context)) { view, newValue ->
            if (newValue.isNullOrBlank()) {
                view.text = context.getString(R.string.note_add_reminder_cta)
                view.setTextColor(ColorResolver.resolveColor(context, R.attr.primaryTextColor))
            } else {
                view.text = newValue
                view.setTextColor(ColorResolver.resolveColor(context, R.attr.colorSecondary))
            }
        }
    }
}
