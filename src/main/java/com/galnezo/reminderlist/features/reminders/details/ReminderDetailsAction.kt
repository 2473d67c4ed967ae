/*
 * Defines, as one sealed set of UiAction values, every input the reminder details screen can send,
 * so an exhaustive when over ReminderDetailsAction must handle each subtype.
 */
package com.galnezo.reminderlist.features.reminders.details

import com.galnezo.reminderlist.core.UiActions.UiAction
import org.threeten.bp.DayOfWeek

sealed class ReminderDetailsAction : UiAction {
    /**
     * Both reminderId and extras may be null, and nothing here requires either one.
     */
    data class Initialize(
        val weekStartsAt: DayOfWeek,
        val reminderId: String?,
        val extras: ReminderExtras?
    ) : ReminderDetailsAction()

    /**
     * Hour and minute are plain ints with no range check.
     */
    data class UpdateTime(
        val hourOfDay: Int,
        val minuteOfHour: Int
    ) : ReminderDetailsAction()

    /**
     * Carries the same form fields as SaveState plus backRequested; neither checks the day ints
     * for range or duplicates.
     */
    data class SaveReminder(
        val title: String,
        val description: String,
        val weekDays: List<Int>,
        val backRequested: Boolean
    ) : ReminderDetailsAction()

    data class SaveState(
        val title: String,
        val description: String,
        val selectedDays: List<Int>
    ) : ReminderDetailsAction()

    data class UpdateShowInTimeline(val showInTimeline: Boolean) : ReminderDetailsAction()
    data class UpdateDoneAction(val createNoteWhenDone: Boolean) : ReminderDetailsAction()
    /**
     * Back and Dismiss carry no data, so each is a single shared instance.
     */
    object Back : ReminderDetailsAction()
    object Dismiss : ReminderDetailsAction()
}
