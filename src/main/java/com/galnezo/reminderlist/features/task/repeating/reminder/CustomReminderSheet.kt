/*
 * Bottom sheet for choosing a reminder for a repeating task, either a duration before the task or
 * a time of day on the day. show() inflates new views on every call, binds the options and pickers
 * to the given reminder, and when done is tapped builds a RelativeReminder from the current mode
 * and hands it to onSelected. A small State holds the mode and whether binding has finished; every
 * change goes through setState, which redraws the visible picker and the summary text.
 */
package com.galnezo.reminderlist.features.task.repeating.reminder

import android.content.Context
import android.widget.TextView
import app.theme.fromCharSequence
import app.theme.fromResource
import app.theme.show
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.features.reminders.datefields.RelativeReminder
import com.galnezo.reminderlist.features.reminders.datefields.toSimplePhrase
import com.galnezo.reminderlist.features.reminders.datefields.ReminderTiming
import com.galnezo.reminderlist.util.toMinuteOfDay
import com.galnezo.reminderlist.widgets.BottomSheetFactory
import com.galnezo.reminderlist.widgets.OptionSelector
import com.galnezo.reminderlist.widgets.ViewBinder
import com.galnezo.reminderlist.widgets.pickers.EasyTimePicker
import com.galnezo.reminderlist.widgets.pickers.RelativeTimePicker
import org.threeten.bp.LocalTime

class CustomReminderSheet(private val context: Context,
                          private val onSelected: (RelativeReminder) -> Unit) {
    /**
     * refreshView does nothing while initialized is false, so option callbacks that fire during
     * setup only record the mode.
     */
    private data class State(
        val initialized: Boolean = false,
        val beforeMode: Boolean = true,
    )

    private lateinit var optionSelector: OptionSelector
    private lateinit var dayTimePicker: EasyTimePicker
    private lateinit var relativeTimePicker: RelativeTimePicker
    private lateinit var reminderView: TextView
    /**
     * Not reset between show() calls on the same instance, so initialized stays true after the
     * first bind.
     */
    private var state = State()

    private val onTheDayLabel = context.getString(R.string.reminder_on_the_day)

    /**
     * Must run before buildReminder or refreshView, because it assigns the lateinit views they
     * read.
     */
    fun show(reminder: RelativeReminder?) {
        val bottomSheet = BottomSheetFactory.create(context, R.layout.repeating_task_custom_reminder_bottomsheet_layout)
        optionSelector = bottomSheet.findViewById<OptionSelector>(R.id.options_selector)!!
        dayTimePicker = bottomSheet.findViewById<EasyTimePicker>(R.id.easy_time_picker)!!
        relativeTimePicker = bottomSheet.findViewById<RelativeTimePicker>(R.id.relative_time_picker)!!
        reminderView = bottomSheet.findViewById<TextView>(R.id.reminder_value)!!

        ViewBinder.setOnClick(bottomSheet, R.id.done_cta) {
            // Reads the pickers when done is tapped, so the result reflects the last chosen mode
            // and values.
            val selected = buildReminder()
            onSelected.invoke(selected)
            bottomSheet.dismiss()
        }
        bindReminder(reminder)

        bottomSheet.show()
    }

    /**
     * BEFORE stores the picker's duration as minutes; ON_THE_DAY stores minutes since midnight, so
     * 10:00 gives 600.
     */
    private fun buildReminder(): RelativeReminder = if (state.beforeMode) {
        RelativeReminder(
            relation = ReminderTiming.BEFORE,
            minutes = relativeTimePicker.duration.toLong()
        )
    } else {
        RelativeReminder(
            relation = ReminderTiming.ON_THE_DAY,
            minutes = dayTimePicker.time.toMinuteOfDay().toLong()
        )
    }

    private fun bindReminder(reminder: RelativeReminder?) {
        val beforeOption = OptionSelector.Option(
            value = "before",
            label = fromResource(R.string.reminder_before)
        ) {
            setState(state.copy(beforeMode = true))
        }

        val dayOption = OptionSelector.Option(
            value = "Day",
            label = fromCharSequence(onTheDayLabel)
        ){
            setState(state.copy(beforeMode = false))
        }

        optionSelector.setOptions(beforeOption, dayOption)
        dayTimePicker.time = LocalTime.of(10, 0)
        //by default, we go with 10:00 am

        val beforeMode = if (reminder == null) {
            // With no reminder, before mode is used and the duration picker keeps its own default.
            optionSelector.select("before")
            true
        } else {
            when (reminder.relation) {
                ReminderTiming.BEFORE -> {
                    relativeTimePicker.duration = reminder.minutes.toInt()
                    optionSelector.select("before")
                    true
                }
                ReminderTiming.ON_THE_DAY -> {
                    // Values of one day or more are reduced by whole days, so 1500 becomes 60, which is
                    // 01:00.
                    var minutes = reminder.minutes.toInt()
                    while (minutes >= 24 * 60) {
                        minutes -= 24 * 60
                    }

                    // After reduction, minutes is below 1440, so hours is at most 23; for example,
                    // 60 gives 01:00.
                    val hours = minutes / 60
                    val minute = minutes % 60
                    dayTimePicker.time = LocalTime.of(hours, minute)

                    optionSelector.select("Day")
                    false
                }
                else -> {
                    // Any other relation falls back to before mode without setting a duration.
                    optionSelector.select("before")
                    true
                }
            }
        }

        // Listeners are attached after the starting values are set, so those assignments cannot
        // reach these listeners.
        dayTimePicker.setOnChangedListener {
            refreshView()
        }
        relativeTimePicker.setOnChangedListener {
            refreshView()
        }

        // Sets initialized and the mode in one step, so the first real refreshView shows the
        // matching picker and summary.
        this.setState(state.copy(initialized = true, beforeMode = beforeMode))
    }

    private fun refreshView() {
        if (!state.initialized) {
            return
        }

        // Only the picker for the current mode is visible.
        dayTimePicker.show(!state.beforeMode)
        relativeTimePicker.show(state.beforeMode)

        // The summary is built by the same buildReminder that done uses, so it matches what would
        // be returned.
        reminderView.text = buildReminder().toSimplePhrase(context)
    }

    private fun setState(newState: State) {
        state = newState
        refreshView()
    }
}
