/*
 * Drives the reminder section of a screen from a SingleReminderState and turns the user's taps
 * into ReminderAction values passed to the dispatcher. bindState stores the state, shows either
 * the add button or the reminder container, and renders the date and time views. Every path that
 * sets or edits a reminder first goes through the notification-channel check and then the purchase
 * validation. Those paths lead to the suggestions sheet or to date and time pickers, and each ends
 * by dispatching an Update or by showing the invalid-time snackbar through handleEvent.
 * showSuggestions reads the stored state, so it does nothing until bindState has run.
 */
package com.galnezo.reminderlist.features.reminders.datefields

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.router.Screen
import app.theme.delta as deltaNew
import app.theme.show
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.UiActions.UiAction
import com.galnezo.reminderlist.core.TransientEvents.TransientEvent
import com.galnezo.reminderlist.data.settings.AppSettings
import com.galnezo.reminderlist.features.note.suggestions.SuggestionItem
import com.galnezo.reminderlist.features.note.suggestions.SuggestionsSheet
import com.galnezo.reminderlist.features.purchases.AddOnDialog
import com.galnezo.reminderlist.features.purchases.FreeTrialController
import com.galnezo.reminderlist.features.purchases.PurchaseScreenFactory
import com.galnezo.reminderlist.features.purchases.PurchaseValidator
import com.galnezo.reminderlist.features.timeline.formatDate
import com.galnezo.reminderlist.notifications.NotificationChannelManager
import com.galnezo.reminderlist.util.DateFormatter
import com.galnezo.reminderlist.util.daysBetween
import com.galnezo.reminderlist.util.maxTime
import com.galnezo.reminderlist.util.showSnackbar
import com.galnezo.reminderlist.util.withTimeOfDay
import com.galnezo.reminderlist.widgets.pickers.DatePickerHelper
import com.galnezo.reminderlist.widgets.pickers.PickerDialogs
import com.google.android.material.snackbar.Snackbar
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.ZonedDateTime

/**
 * Controller of reminder section UI.
 *
 * Responsibilities:
 * 1. Bind date fields when the state changes.
 * 2. Makes decisions on visibility of different UI elements when the state changes.
 */
class ReminderSection(
        private val fragment: Fragment,
        private val featureGuard: PurchaseValidator,
        private val root: View,
        private val resultListener: Screen<*>?,
        private val dispatcher: (UiAction) -> Unit) {

    /**
     * requireContext throws when the fragment is not attached, so the section must be built while
     * the fragment is attached.
     */
    private val context: Context = fragment.requireContext()

    /**
     * Last state passed to bindState; it stays null until the first bind, and showSuggestions and
     * the date view's click handler do nothing while it is null.
     */
    private var state: SingleReminderState? = null

    /**
     * These views are looked up once, so root must already contain all four ids when the section
     * is constructed.
     */
    private val container: ViewGroup = root.findViewById(R.id.reminder_container)
    private val dateView: TextView = root.findViewById(R.id.reminder_date)
    private val timeView: TextView = root.findViewById(R.id.reminder_time)
    private val addButton: View = root.findViewById(R.id.option_add_reminder)

    private val helper: AppSettings = AppSettings(context)

    /**
     * Checked once in init and handed to the suggestions sheet; AppSettings is built only to feed
     * it.
     */
    private val featureGate: FreeTrialController = FreeTrialController(
            featureGuard, helper, AddOnDialog.TASK_REMINDERS)

    private val timeFormatter: DateFormatter = DateFormatter.getInstance()

    init {
        // Removing goes straight to the dispatcher, without the notification or purchase checks
        // that adding and editing pass through.
        root.findViewById<View>(R.id.reminder_remove).setOnClickListener {
            dispatcher(ReminderAction.RemoveReminder)
        }

        featureGate.checkFeatureGuard()
    }

    // User events ----------------------------

    private fun emitUpdate(r: RelativeReminder, baseTime: ZonedDateTime) {
        // The pattern string is used both as the stored pattern and as the source tag, and the
        // absolute time is worked out from baseTime. This lets the date view later show the
        // reminder as a phrase through RelativeReminder.parse.
        dispatcher(ReminderAction.Update(
                SingleRelativeReminder(
                        r.toPattern(),
                        r.getReminderTime(baseTime)),
                r.toPattern()))
    }

    private fun runIfEntitled(currEntitled: Boolean, action: () -> Unit) {
        // The validator chooses among three callbacks: the first does nothing, the second runs the
        // action, and the third pushes the add-on purchase screen onto resultListener when there
        // is one.
        featureGuard.validateFlow(root, AddOnDialog.TASK_REMINDERS, currEntitled, {}, {
            action()
        }, {
            resultListener?.push(PurchaseScreenFactory.createAddOnScreen(AddOnDialog.REMINDERS))
        })
    }

    private fun requestNotificationPermission(action: () -> Unit) {
        // The action is handed to NotificationChannelManager together with the task_reminders
        // channel id, and it runs only through that call.
        NotificationChannelManager.runIfChannelEnabled(context, "task_reminders", action)
    }

    private fun renderReminderDate(v: TextView, r: SingleRelativeReminder?) {
        // A null reminder leaves the view's previous text and click listener in place.
        if (r == null) {
            return
        }

        val parsedReminder = RelativeReminder.parse(r.pattern)
        // A pattern that does not parse is treated as a custom reminder: the view shows the
        // relative date of the absolute timestamp, and tapping it opens the date picker.
        if (parsedReminder == null) {
            v.text = timeFormatter.formatRelativeDate(v.context, r.absTimestamp.toLocalDate())
            v.setOnClickListener { chooseDateTime(r.absTimestamp) }
            return
        }

        v.text = parsedReminder.toPhrase(v.context)
        // The state is read when the view is tapped, so the suggestions use the baseTime from the
        // latest bind.
        v.setOnClickListener { state?.let { showSuggestions(it.baseTime) } }
    }

    private fun renderReminderTime(v: TextView, r: SingleRelativeReminder?) {
        if (r == null) {
            return
        }

        // Only reminders with a null or empty pattern show a separate time; for any other pattern
        // the time view is hidden.
        if (r.pattern.isNullOrEmpty()) {
            v.text = formatDate(r.absTimestamp)
            v.setOnClickListener { chooseTimeOfDay(r.absTimestamp) }
        }
        v.show(r.pattern.isNullOrEmpty())
    }

    /**
     * The chosen day replaces the year, month and day of base but keeps its time and zone, so a
     * base at 14:30 opens the time picker at 14:30.
     */
    private fun pickDateTime(base: ZonedDateTime) {
        val inputDate = base.toLocalDate()
        DatePickerHelper.showDatePicker(fragment, inputDate, LocalDate.now()) { d: LocalDate ->
            val dateTime = base
                    .withYear(d.year)
                    .withMonth(d.monthValue)
                    .withDayOfMonth(d.dayOfMonth)

            // A date earlier than LocalDate.now() is rejected with the invalid-time snackbar and nothing
            // is dispatched.
            if (dateTime.toLocalDate() < LocalDate.now()) {
                this.handleEvent(ReminderEvent.Removed)
                return@showDatePicker
            }

            PickerDialogs.showTimePicker(context, dateTime.toLocalTime()) { h, m ->
                val dateTimeWithUpdatedTime = dateTime
                        .withHour(h)
                        .withMinute(m)
                        .withSecond(0)

                // This is checked again after the time is picked, since an accepted date can still
                // combine with a time before ZonedDateTime.now().
                if (dateTimeWithUpdatedTime < ZonedDateTime.now()) {
                    this.handleEvent(ReminderEvent.Removed)
                } else {
                    // A picked date and time is stored without a pattern, so it renders later as a
                    // custom date plus time.
                    dispatcher(ReminderAction.Update(
                            SingleRelativeReminder(absTimestamp = dateTimeWithUpdatedTime),
                            "custom"))
                }
            }
        }
    }

    /**
     * Edits a custom reminder's date while keeping its time of day. A day before today shows the
     * snackbar. Today with an original time before now plus one minute goes on to the time picker.
     * Any other day is dispatched at once; an 08:00 reminder moved to a later day stays at 08:00.
     */
    private fun chooseDateTime(fromDateTime: ZonedDateTime) {
        val inputDate = fromDateTime.toLocalDate()
        requestNotificationPermission {
            runIfEntitled(true) {
                DatePickerHelper.showDatePicker(fragment, inputDate, LocalDate.now()) { d: LocalDate ->
                    val dateTime = fromDateTime
                            .withYear(d.year)
                            .withMonth(d.monthValue)
                            .withDayOfMonth(d.dayOfMonth)

                    val definiteFutureDate = LocalDate.now()
                    // tomorrowAM holds the current time plus one minute, the earliest time
                    // accepted for today.
                    val tomorrowAM = LocalTime.now().plusMinutes(1L)

                    if (d < definiteFutureDate) {
                        this.handleEvent(ReminderEvent.Removed)
                    } else if (d == definiteFutureDate && fromDateTime.toLocalTime() < tomorrowAM) {
                        chooseTimeOfDay(dateTime)
                    } else {
                        dispatcher(ReminderAction.Update(
                                SingleRelativeReminder(absTimestamp = dateTime),
                                "custom"))
                    }
                }
            }
        }
    }

    private fun showSuggestions(baseTime: ZonedDateTime) {
        val s = state ?: return

        val now = ZonedDateTime.now()
        val nextDay = now.plusHours(1L).toLocalDate()
        val baseDay = now.toLocalDate()
        // This is nonzero only when now plus one hour falls on a different date, which happens
        // from 23:00 on.
        val daysDiff = nextDay.daysBetween(baseDay)

        // Base for the custom picker, never earlier than baseTime
        val defaultBase = if (daysDiff != 0L) now.plusMinutes(1L) else now.plusHours(1L)
        val base = maxOf(defaultBase, baseTime)

        // Custom reminders skip the sheet and go straight to the date picker.
        if (s.option == TimingKind.CUSTOM) {
            pickDateTime(base)
            return
        }

        val suggestions = mutableListOf<RelativeReminder>()
        // Which groups are offered depends on the option's code compared with the codes of
        // RELATIVE and ABS_DAY: BEFORE with offsets 0, 15, 60 and 240, and ON_THE_DAY with 9, 13
        // and 16 times 60.
        if (s.option.code >= TimingKind.RELATIVE.code) {
            suggestions.addAll(listOf(
                    RelativeReminder(ReminderTiming.BEFORE, 0),
                    RelativeReminder(ReminderTiming.BEFORE, 15),
                    RelativeReminder(ReminderTiming.BEFORE, 60),
                    RelativeReminder(ReminderTiming.BEFORE, 240)))
        }

        if (s.option.code >= TimingKind.ABS_DAY.code) {
            suggestions.addAll(listOf(
                    RelativeReminder(ReminderTiming.ON_THE_DAY, 9 * 60),
                    RelativeReminder(ReminderTiming.ON_THE_DAY, 13 * 60),
                    RelativeReminder(ReminderTiming.ON_THE_DAY, 16 * 60)))
        }

        val suggestionDates = suggestions
                .filter { it.getReminderTime(baseTime) > now }
                .map {
                    SuggestionItem(
                            text = it.toPhrase(context, baseTime, true),
                            callback = { emitUpdate(it, baseTime) })
                }

        // The custom option is always appended last and opens the pickers from the same base.
        val customOption = SuggestionItem(
                text = context.getString(R.string.note_reminder_suggestion_custom),
                callback = { pickDateTime(base) })

        // Screens opened from the sheet are pushed onto resultListener, or dropped when it is
        // null.
        SuggestionsSheet(context, goTo = { screen -> resultListener?.push(screen) })
                .show(suggestionDates + customOption, featureGate)
    }

    private fun chooseTimeOfDay(fromDateTime: ZonedDateTime) {
        requestNotificationPermission {
            runIfEntitled(true) {
                val tomorrowAM = LocalTime.now().plusMinutes(1L)

                // The picker opens at the later of now plus one minute and the original time, so
                // an 08:00 reminder edited at 10:00 opens at 10:01.
                val defaultTime = maxTime(tomorrowAM, fromDateTime.toLocalTime())

                PickerDialogs.showTimePicker(context, defaultTime) { h, m ->
                    val dateTime = fromDateTime.withTimeOfDay(LocalTime.of(h, m))
                    // Only the hour and minute are replaced; the date and zone of fromDateTime are
                    // kept.
                    dispatcher(ReminderAction.Update(
                            SingleRelativeReminder(absTimestamp = dateTime),
                            "custom"))
                }
            }
        }
    }

    // Visual updates -------------------------

    fun handleEvent(event: TransientEvent) {
        // Only Removed is handled; every other event is ignored.
        if (event is ReminderEvent.Removed) {
            root.showSnackbar(R.string.note_invalid_reminder_time_message, Snackbar.LENGTH_LONG)
        }
    }

    fun bindState(state: SingleReminderState) {
        this.state = state

        val reminder = state.reminder
        val isReminderSet = if (reminder != null) {
            // A reminder counts as set only when the option accepts the relation parsed from its
            // pattern; a pattern that does not parse passes a null relation to isValid.
            state.option.isValid(RelativeReminder.parse(reminder.pattern)?.relation)
        } else {
            false
        }

        // The add button and the container are never shown together, and the add button also needs
        // state.enabled.
        addButton.show(state.enabled && !isReminderSet)
        container.show(isReminderSet)
        if (isReminderSet) {
            // Each view is rendered through deltaNew under its own key with the same reminder.
            timeView.deltaNew("reminder_time", reminder, ::renderReminderTime)
            dateView.deltaNew("reminder_date", reminder, ::renderReminderDate)
        } else {
            // The listener keeps the state from this bind. Entitlement is passed as true only
            // while there are fewer than 10 reminders, so 9 gives true and 10 gives false.
            addButton.setOnClickListener {
                requestNotificationPermission {
                    runIfEntitled(state.totalReminders < 10) {
                        showSuggestions(state.baseTime)
                    }
                }
            }
        }
    }
}
