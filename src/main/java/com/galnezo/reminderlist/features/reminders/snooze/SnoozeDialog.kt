/*
 * Builds and shows a bottom sheet that lets the user snooze a reminder notification for a fixed
 * number of minutes. When the reminder belongs to a timed note, the sheet also lets the user move
 * that note to a suggested or hand-picked date and time. Factory turns Bundle extras into a
 * SnoozerInput. showOptions then loads the note and both suggestion lists on the main dispatcher,
 * and showDialog inflates the sheet and wires its snooze and reschedule sections. A snooze runs
 * through setupReminder and a reschedule through rescheduleTask; both cancel any passed
 * notification and call callFinish(false), while cancelling the sheet calls callFinish(true).
 */
package com.galnezo.reminderlist.features.reminders.snooze

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import app.theme.DimensHelper
import app.theme.SnackbarMessage
import app.theme.emptyAsNull
import app.theme.fromResource
import app.theme.shake
import app.theme.toString
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.analytics.Events
import com.galnezo.reminderlist.analytics.track
import com.galnezo.reminderlist.core.db.repository.DbNoteRepository
import com.galnezo.reminderlist.core.db.repository.DbReminderRepository
import com.galnezo.reminderlist.features.note.Note2
import com.galnezo.reminderlist.features.note.NoteScreen
import com.galnezo.reminderlist.features.note.NoteEvent2
import com.galnezo.reminderlist.features.note.list.RescheduleUseCase
import com.galnezo.reminderlist.features.reminders.NotificationAction
import com.galnezo.reminderlist.features.reminders.ReminderAlarmScheduler
import com.galnezo.reminderlist.features.reminders.RepeatInterval
import com.galnezo.reminderlist.features.reminders.RepeatingReminder
import com.galnezo.reminderlist.features.settings.notifications.snoozeLengthToText
import com.galnezo.reminderlist.notifications.CancelNotificationItem
import com.galnezo.reminderlist.notifications.NotificationHelper
import com.galnezo.reminderlist.planning.suggestions.DefaultSuggestionSource
import com.galnezo.reminderlist.planning.suggestions.SuggestionSource
import com.galnezo.reminderlist.settings.prefs.SettingsPreferences
import com.galnezo.reminderlist.util.DateFormatter
import com.galnezo.reminderlist.util.minuteOfDayToTime
import com.galnezo.reminderlist.util.nearestHour
import com.galnezo.reminderlist.util.showToast
import com.galnezo.reminderlist.util.toZonedDateTime
import com.galnezo.reminderlist.widgets.BottomSheetFactory
import com.galnezo.reminderlist.widgets.FlexView
import com.galnezo.reminderlist.widgets.pickers.DateTimePickerSheet
import com.galnezo.reminderlist.widgets.ViewBinder
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.ZonedDateTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * callFinish receives true when the user cancels the sheet and false once a snooze or a successful
 * reschedule has finished.
 */
class SnoozeDialog(
    private val context: Context,
    private val input: SnoozerInput,
    private val callFinish: (Boolean) -> Unit,
) {
    /**
     * Set in showDialog and cleared by the sheet's cancel and dismiss listeners and by dismiss(),
     * so it is non-null only while the sheet is shown.
     */
    private var dialog: BottomSheetDialog? = null
    /**
     * Written only by the picker callback in pickCustomDateTime; the apply button will not proceed
     * while this or selectedTime is still null.
     */
    private var selectedDate: LocalDate? = null
    private var selectedTime: LocalTime? = null

    /**
     * Both reminderId and reminderKey must be non-null for showOptions to open the sheet and for a
     * snooze to schedule an alarm.
     */
    private val reminderId = input.reminderId
    private val reminderKey = input.reminderKey
    private val entityId = input.entityId
    /**
     * Compared with "note" to enable rescheduling and with "repeating_reminder" to add the
     * 1440-minute snooze option.
     */
    private val entityType = input.entityType
    /**
     * Created on first use, which is in showOptions for note entities or in rescheduleTask.
     */
    private val repository: DbNoteRepository by lazy { DbNoteRepository.getInstance() }
    /**
     * Provides the candidate times, the currentMinuteOfDay upper bound and the slot check used by
     * both suggestion builders.
     */
    private val suggestions: SuggestionSource = DefaultSuggestionSource(true)
    private val dateFormatter = DateFormatter.create(context)
    /**
     * 24 dp in pixels, applied on all four sides of the snooze and reschedule headers.
     */
    private val itemPadding = DimensHelper.dpToPx(context, 24)

    private val inflater = LayoutInflater.from(context)

    /**
     * Every field is nullable because a null Bundle or a missing extra leaves it unset.
     */
    data class SnoozerInput(
        val reminderId: String?,
        val reminderKey: String?,
        val entityId: String?,
        val entityType: String?,
        val notificationItem: CancelNotificationItem?
    )

    class Factory
    (
        private val context: Context,
        private val bundle: Bundle?,
    ) {
        /**
         * Main factory function: Builds dialog
         */
        fun create(callFinish: (Boolean) -> Unit): SnoozeDialog {
            // Missing keys default to "" before emptyAsNull, and a null bundle makes every value
            // here null.
            val extReminderId = bundle?.getString("snooze_reminder_id", "")?.emptyAsNull()
            val extReminderKey = bundle?.getString("snooze_reminder_key", "")?.emptyAsNull()
            // The three parts of the readExtras result build the item to cancel; if the bundle or
            // that result is null, no notification is cancelled later.
            val notificationItem = bundle?.let { NotificationHelper.readExtras(it) }?.let {
                CancelNotificationItem(
                    it.first,
                    it.second,
                    it.third,
                )
            }
            val extNoteId = bundle?.getString("snooze_entity_id", "")?.emptyAsNull()
            val extEntityType = bundle?.getString("snooze_entity_type", "")?.emptyAsNull()
            val input = SnoozerInput(
                extReminderId,
                extReminderKey,
                extNoteId,
                extEntityType,
                notificationItem,
            )

            return SnoozeDialog(
                context,
                input,
                callFinish,
            )
        }
    }

    /**
     * Sets up the custom date and time pickers and the apply button.
     */
    private fun setupDateTimeButtons(dialog: BottomSheetDialog) {
        // The picker opens on tomorrow at now.nearestHour() until the user has picked a value,
        // e.g. a sheet opened on Monday starts the picker on Tuesday.
        val today = LocalDate.now()
        val now = LocalTime.now()
        val defaultDate = today.plusDays(1L)
        val defaultTime = now.nearestHour()
        // If either view is missing from the layout, the method returns before any listener is
        // attached, the apply button included.
        val dateView = dialog.findViewById<TextView>(R.id.custom_date) ?: return
        val timeView = dialog.findViewById<TextView>(R.id.custom_time) ?: return

        // Placeholder labels that pickCustomDateTime replaces with the formatted chosen values.
        dateView.setText(R.string.generic_date)
        timeView.setText(R.string.generic_time)

        // Both views open the same combined picker, seeded with the last picked values so
        // reopening it starts where the user left off.
        dateView.setOnClickListener {
            pickCustomDateTime(
                context,
                selectedDate ?: defaultDate,
                selectedTime ?: defaultTime,
                dateView,
                timeView,
            )
        }
        timeView.setOnClickListener {
            pickCustomDateTime(
                context,
                selectedDate ?: defaultDate,
                selectedTime ?: defaultTime,
                dateView,
                timeView,
            )
        }
        // Shakes whichever value is still unset, checking the date first, and only dismisses and
        // reschedules under the analytics type "custom" once both are chosen.
        dialog.findViewById<View>(R.id.apply_cta)?.setOnClickListener {
            val date = selectedDate
            val time = selectedTime
            if (date == null) {
                dateView.shake()
                return@setOnClickListener
            }
            if (time == null) {
                timeView.shake()
                return@setOnClickListener
            }
            dialog.dismiss()
            rescheduleTask(date, time, "custom")
        }
    }

    /**
     * Example: minutes = 30 at 10:00 schedules the alarm for 10:30 in the current zone and shows a
     * toast built from snoozeLengthToText(30).
     */
    private fun snoozeFor(minutes: Int) {
        if (reminderId == null || reminderKey == null) return
        val finalTime = ZonedDateTime.now().plusMinutes(minutes.toLong())
        val snoozedForText =
            context.getString(R.string.notification_snoozed_toast_message, context.snoozeLengthToText(minutes))
        track(Events.reminderSnoozed(minutes))
        setupReminder(finalTime, snoozedForText)
    }

    private fun setupReminder(localDate: ZonedDateTime, toastText: String) {
        if (reminderId == null || reminderKey == null) return
        // Derived from the reminder id alone, so every snooze of the same reminder uses the same
        // broadcastId.
        val requestCode = (reminderId + "-snooze").hashCode()
        // A one-off ONCE reminder flagged as a snooze, with no end timestamp, at the computed
        // time.
        val reminder = RepeatingReminder(
            broadcastId = requestCode,
            reminderId = reminderId,
            reminderKey = reminderKey,
            secondsOfDay = -1,
            time = localDate,
            interval = RepeatInterval.ONCE,
            isSnooze = true,
            endTimestamp = null
        )
        ReminderAlarmScheduler.scheduleReminder(context, reminder)
        context.showToast(toastText, R.drawable.ic_snooze_black_18dp, Toast.LENGTH_LONG)
        input.notificationItem?.let {
            NotificationHelper.cancelNotification(context, it)
        }
        // A snooze action is recorded only when reminderKey equals "reminder_id";
        // callFinish(false) runs on the main dispatcher either way.
        GlobalScope.launch(Dispatchers.Main) {
            if (reminderKey == "reminder_id") {
                DbReminderRepository.getInstance().createReminderAction(reminderId, NotificationAction.SNOOZE)
            }
            callFinish(false)
        }
    }

    private fun addRescheduleOption(
        layout: FlexView,
        date: LocalDate,
        time: LocalTime,
        onClick: (LocalDate, LocalTime) -> Unit,
    ) {
        val parent = layout
        // Inflated against the FlexView for layout params without attaching, then added through
        // addItem.
        val child = inflater.inflate(R.layout.snooze_option_item_layout, parent, false) as TextView
        child.text = dateFormatter.formatTime(time)
        child.setOnClickListener { onClick(date, time) }
        layout.addItem(child)
    }

    private fun setupReschedule(
        dialog: BottomSheetDialog,
        note: Note2?,
        suggestionsToday: List<ZonedDateTime>,
        suggestionsTomorrow: List<ZonedDateTime>,
    ) {
        // Hides all five reschedule views unless the entity is a note with an id whose timestamp
        // has a time, leaving only the snooze options.
        if (!isNoteEntity() || note?.timestamp?.time == null) {
            ViewBinder.setVisible(dialog, R.id.reschedule_header, false)
            ViewBinder.setVisible(dialog, R.id.reschedule_container_today, false)
            ViewBinder.setVisible(dialog, R.id.reschedule_container_tomorrow, false)
            ViewBinder.setVisible(dialog, R.id.reschedule_container_custom_header, false)
            ViewBinder.setVisible(dialog, R.id.reschedule_container_custom, false)
            return
        }
        dialog.findViewById<TextView>(R.id.reschedule_header)?.setPadding(itemPadding, itemPadding, itemPadding, itemPadding)
        ViewBinder.setVisible(dialog, R.id.reschedule_header, true)
        // The today and tomorrow rows appear only when they have suggestions, while the header and
        // custom picker always appear for a timed note.
        ViewBinder.setVisible(dialog, R.id.reschedule_container_today, suggestionsToday.isNotEmpty())
        ViewBinder.setVisible(dialog, R.id.reschedule_container_tomorrow, suggestionsTomorrow.isNotEmpty())
        ViewBinder.setVisible(dialog, R.id.reschedule_container_custom_header, true)
        ViewBinder.setVisible(dialog, R.id.reschedule_container_custom, true)

        // Selecting an option calls dismiss, not cancel, so the cancel listener's callFinish(true)
        // does not run; the two handlers differ only in the analytics label.
        val onSuggestionClickToday = { date: LocalDate, time: LocalTime ->
            rescheduleTask(date, time, "Suggestions (Today)")
            dialog.dismiss()
        }
        val onSuggestionClickTomorrow = { date: LocalDate, time: LocalTime ->
            rescheduleTask(date, time, "Suggestions (Tomorrow)")
            dialog.dismiss()
        }

        // Each row gets a day title followed by one option per suggestion, split into its local
        // date and local time.
        if (suggestionsToday.isNotEmpty()) {
            dialog.findViewById<FlexView>(R.id.reschedule_container_today)?.let { layout ->
                layout.addDayTitle(fromResource(R.string.generic_today))
                suggestionsToday.forEach {
                    addRescheduleOption(
                        layout = layout,
                        date = it.toLocalDate(),
                        time = it.toLocalTime(),
                        onClick = onSuggestionClickToday,
                    )
                }
            }
        }
        if (suggestionsTomorrow.isNotEmpty()) {
            dialog.findViewById<FlexView>(R.id.reschedule_container_tomorrow)?.let { layout ->
                layout.addDayTitle(fromResource(R.string.generic_tomorrow))
                suggestionsTomorrow.forEach {
                    addRescheduleOption(
                        layout = layout,
                        date = it.toLocalDate(),
                        time = it.toLocalTime(),
                        onClick = onSuggestionClickTomorrow,
                    )
                }
            }
        }
        // The custom picker is wired only on this path, so it stays unwired for non-note entities.
        setupDateTimeButtons(dialog)
    }

    private fun addSnoozeOption(
        layout: FlexView,
        duration: Int,
        onClick: (Int) -> Unit,
    ) {
        val parent = layout
        val child = inflater.inflate(R.layout.snooze_option_item_layout, parent, false) as TextView
        child.text = context.snoozeLengthToText(duration)
        child.setOnClickListener { onClick(duration) }
        layout.addItem(child)
    }


    private fun setupSnooze(dialog: BottomSheetDialog) {
        dialog.findViewById<TextView>(R.id.snooze_header)?.setPadding(itemPadding, itemPadding, itemPadding, itemPadding)

        // Saves the chosen duration under "latest_snooze_duration" before snoozing, then dismisses
        // the sheet.
        val snoozeCallback = { snoozeFor: Int ->
            SettingsPreferences.settings.putInt("latest_snooze_duration", snoozeFor)
            snoozeFor(snoozeFor)
            dialog.dismiss()
        }

        // Offers 10, 30, 60 and 240 minutes, plus 1440 only for repeating reminders; if the
        // container is missing, no option is added.
        dialog.findViewById<FlexView>(R.id.snooze_container)?.apply {
            addSnoozeOption(this, 10, snoozeCallback)
            addSnoozeOption(this, 30, snoozeCallback)
            addSnoozeOption(this, 60, snoozeCallback)
            addSnoozeOption(this, 240, snoozeCallback)
            if (entityType == "repeating_reminder") {
                addSnoozeOption(this, 1440, snoozeCallback)
            }
        }
    }

    private fun pickCustomDateTime(
        context: Context,
        date: LocalDate,
        time: LocalTime,
        dateView: TextView,
        timeView: TextView,
    ) {
        // The picker cannot go before today and opens on the given values; on confirm it updates
        // both labels and the selected state the apply button reads.
        DateTimePickerSheet.showDateTimeSheet(
            context = context,
            header = "",
            startDate = LocalDate.now(),
            date = date,
            time = time,
        ) { newDate, newTime ->
            dateView.text = dateFormatter.formatRelativeDate(context, newDate)
            timeView.text = dateFormatter.formatTime(newTime)
            selectedDate = newDate
            selectedTime = newTime
        }
    }

    private fun isNoteEntity(): Boolean {
        // The id must be non-null and survive emptyAsNull, and the type must be exactly "note".
        return entityId?.emptyAsNull() != null && entityType == "note"
    }

    /**
     * Declared as a member extension so it can reuse this dialog's inflater.
     */
    private fun FlexView.addDayTitle(message: SnackbarMessage) {
        val header = inflater.inflate(R.layout.snooze_reschedule_options_day_title, this, false) as TextView
        header.text = message.toString(header.context)
        addItem(header)
    }

    private fun showDialog(
        note: Note2?,
        suggestionsToday: List<ZonedDateTime>,
        suggestionsTomorrow: List<ZonedDateTime>,
    ) {
        // The snooze section is built before the reschedule section, and both are built before the
        // sheet is shown.
        val dialog = BottomSheetFactory.create(context, R.layout.snooze_options_content)
        setupSnooze(dialog)
        setupReschedule(dialog, note, suggestionsToday, suggestionsTomorrow)

        // Cancelling the sheet (for example with back or an outside tap) reports true, whereas a
        // plain dismiss only clears the field.
        dialog.setOnCancelListener {
            this.dialog = null
            callFinish(true)
        }
        dialog.setOnDismissListener {
            this.dialog = null
        }
        this.dialog = dialog
        dialog.show()
    }

    private fun rescheduleTask(date: LocalDate, time: LocalTime, type: String) {
        // Does nothing unless entityId is non-null and the entity type is "note".
        val currentId = entityId ?: return
        if (entityType != "note") return

        // If reschedule returns null, no toast appears and callFinish is not called, even though
        // the sheet was already dismissed.
        GlobalScope.launch(Dispatchers.Main) {
            val updatedNote = RescheduleUseCase(repository)
                .reschedule(currentId, date.toZonedDateTime(time))
            if (updatedNote != null) {
                track(Events.taskRescheduled(type))
                val dateString = dateFormatter.formatRelativeDate(context, date)
                val timeString = dateFormatter.formatTime(time)
                // The toast shows the relative date and the time joined by a comma and a space.
                val dateTimeString = "$dateString, $timeString"
                val toastMessage = context.getString(R.string.note_rescheduled_toast_message, dateTimeString)
                // Passes 0 for the icon, unlike the snooze toast.
                context.showToast(toastMessage, 0, Toast.LENGTH_LONG)
                // After a successful update, publishes the edited note, refreshes the app widgets,
                // cancels the notification and reports completion in that order.
                NoteEvent2.NoteEdited(NoteScreen.OTHER, updatedNote).notifyNoteUpdated()
                ReflogApp.requireInstance().refreshAppWidgets()
                input.notificationItem?.let {
                    NotificationHelper.cancelNotification(context, it)
                }
                callFinish(false)
            }
        }
    }

    fun showOptions() {
        // Without both reminderId and reminderKey nothing is shown, even for a note entity.
        if (!hasValidReminder()) return
        GlobalScope.launch(Dispatchers.Main) {
            // Loads the note only for note entities; any other entity gets null, so both
            // suggestion lists come back empty.
            val note = if (entityType == "note" && entityId != null) {
                repository.loadNote(entityId)
            } else null
            val suggestionsToday = getRescheduleSuggestionForToday(note)
            val suggestionsTomorrow = getRescheduleSuggestionForTomorrow(note)
            // Checked after the suspending loads, so the sheet is not shown on a finishing
            // Activity; callFinish is not called in that case.
            if (context is Activity && context.isFinishing) return@launch

            showDialog(note, suggestionsToday, suggestionsTomorrow)
        }
    }

    fun dismiss() {
        // Dismissing triggers the dismiss listener, which also clears the field, so setting it to
        // null here covers a sheet that was never shown.
        dialog?.dismiss()
        dialog = null
    }

    /**
     * Suggests one slot later today, at least four hours from now and not after the
     * suggestion source's upper limit.
     */
    private suspend fun getRescheduleSuggestionForToday(
        note: Note2?,
    ): List<ZonedDateTime> {
        // Example: at 10:00, minTime is 14:00, and the first suggestion after 14:00 and no later
        // than maxTime is kept.
        if (!isNoteEntity() || note == null) return emptyList()
        // Only create suggestion if note had specific time on board
        note.timestamp?.time ?: return emptyList()

        val date = LocalDate.now()
        val now = LocalTime.now()
        // A set with at most one entry here, returned as a sorted list.
        val suggestionsMap = hashSetOf<ZonedDateTime>()
        val maxTime = minuteOfDayToTime(suggestions.currentMinuteOfDay())
        val suggestionsList = suggestions.suggestDateTimes(date)
        // Falls back to midnight when adding four hours wraps past the end of the day
        val minTime = if (now.plusHours(4L) < now) LocalTime.MAX else now.plusHours(4L)
        val todayReschedule = suggestionsList.firstOrNull {
            it > now && it >= minTime && it <= maxTime
        }
        if (todayReschedule != null) {
            val formattedDate = date.toZonedDateTime(todayReschedule)
            suggestionsMap.add(formattedDate)
        }
        return suggestionsMap.toList().sorted()
    }

    /**
     * Suggests slots for tomorrow starting at 8:00 and at 14:00, plus the note's board time
     * when the suggestion source does not accept that slot.
     */
    private suspend fun getRescheduleSuggestionForTomorrow(
        note: Note2?,
    ): List<ZonedDateTime> {
        // Uses the note's timestamp time as entryTime, and there is no suggestion without it.
        if (!isNoteEntity() || note == null) return emptyList()
        val entryTime = note.timestamp?.time ?: return emptyList()

        val date = LocalDate.now().plusDays(1L)
        val suggestionsMap = hashSetOf<ZonedDateTime>()
        // Both tomorrow picks must be strictly before this bound, whereas today's pick may equal
        // it.
        val maxTime = minuteOfDayToTime(suggestions.currentMinuteOfDay())
        val morningTime = LocalTime.of(8, 0)
        val eveningTime = LocalTime.of(14, 0)
        // Time suggestions for tomorrow
        val suggestionsList = suggestions.suggestDateTimes(date)
        // Add morning time
        val firstTime = suggestionsList.firstOrNull {
            // Example: suggestions [07:00, 09:00, 15:00] with maxTime 20:00 give 09:00 here and
            // 15:00 for the afternoon pick.
            it >= morningTime && it < maxTime
        }
        if (firstTime != null) {
            // A set is used because the morning pick can equal the afternoon pick or entryTime,
            // and duplicates collapse to one entry.
            suggestionsMap.add(date.toZonedDateTime(firstTime))
        }
        // Add afternoon time
        val secondTime = suggestionsList.firstOrNull {
            it >= eveningTime && it < maxTime
        }
        if (secondTime != null) {
            suggestionsMap.add(date.toZonedDateTime(secondTime))
        }
        // Add old time
        val hasConflict = !suggestions.isSlotFree(date, entryTime)
        // entryTime on tomorrow's date is added only when isSlotFree returns false, giving up to
        // three sorted entries.
        if (hasConflict) {
            suggestionsMap.add(date.toZonedDateTime(entryTime))
        }
        return suggestionsMap.toList().sorted()

    }

    /**
     * Public so callers can check the input before calling showOptions, which applies the same
     * test.
     */
    fun hasValidReminder(): Boolean {
        return reminderId != null && reminderKey != null
    }
}
