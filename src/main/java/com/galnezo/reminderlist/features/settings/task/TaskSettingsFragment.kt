/*
 * Settings screen for task defaults. It has completion-sound rows for tasks and checklists, a
 * default-reminder picker, and a switch for moving completed checklist items to the bottom. All
 * views and both sound components are created in onViewCreated, and their sound pools are released
 * in onDestroyView. The default reminder is stored as a pattern string and parsed back with
 * RelativeTimeParser for display. After every change, updateReminderDisplay re-reads both the
 * reminder label and the switch state from settings.
 */
package com.galnezo.reminderlist.features.settings.task

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.BaseFragment
import com.galnezo.reminderlist.core.ResultBus
import com.galnezo.reminderlist.features.purchases.PurchaseValidator.PurchaseValidatorFactory
import com.galnezo.reminderlist.features.reminders.datefields.RelativeReminder
import com.galnezo.reminderlist.features.reminders.datefields.RelativeTimeParser
import com.galnezo.reminderlist.features.reminders.datefields.ReminderTiming
import com.galnezo.reminderlist.features.reminders.datefields.toPatten
import com.galnezo.reminderlist.features.reminders.datefields.toPhrase
import com.galnezo.reminderlist.data.settings.AppSettings
import com.galnezo.reminderlist.settings.prefs.AppPreferences
import com.galnezo.reminderlist.settings.prefs.SettingsPreferences
import com.galnezo.reminderlist.sounds.ReminderSounds
import com.galnezo.reminderlist.sounds.SoundOption
import com.galnezo.reminderlist.widgets.infosheet.OptionsBottomSheet
import com.galnezo.reminderlist.widgets.infosheet.OptionsBottomSheet.Option
import com.galnezo.reminderlist.widgets.menu.Toolbar2

class TaskSettingsFragment : BaseFragment() {

    /**
     * These lateinit fields are assigned only in onViewCreated, so touching them earlier throws.
     */
    private lateinit var settings: AppPreferences
    private lateinit var noneString: String
    private lateinit var reminderValue: TextView
    private lateinit var moveToBottomSwitch: SwitchCompat
    private lateinit var completionSoundComponent: SoundSettingComponent
    private lateinit var checklistCompletionSoundComponent: SoundSettingComponent

    override fun getTitle(context: Context): String {
        return context.getString(R.string.task_settings_screen_title)
    }

    override fun screenName(): String = "task default settings"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Neither constructed object is kept; they are only created here.
        PurchaseValidatorFactory.create(requireContext())
        AppSettings(requireContext())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.task_settings_screen_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Toolbar2.FragmentBinder.bind(this)
        settings = SettingsPreferences.settings
        noneString = requireContext().getString(R.string.generic_none)
        // This getter/setter pair binds the row to the "task" sound type.
        completionSoundComponent = SoundSettingComponent(
            context = requireContext(),
            root = view,
            containerId = R.id.sonification_container,
            valueId = R.id.sonification_value,
            getOption = TaskSoundOptionGetter,
            update = TaskSoundOptionSetter
        )
        // This getter/setter pair binds the row to the "checklist" sound type.
        checklistCompletionSoundComponent = SoundSettingComponent(
            context = requireContext(),
            root = view,
            containerId = R.id.sonification_container_chk,
            valueId = R.id.sonification_value_chk,
            getOption = ChecklistSoundOptionGetter,
            update = ChecklistSoundOptionSetter
        )
        view.findViewById<View>(R.id.reminder_container).setOnClickListener {
            showReminderPicker()
        }
        reminderValue = view.findViewById(R.id.reminder_value)
        moveToBottomSwitch = view.findViewById(R.id.completed_items)
        // The click listener writes the switch's new state first, then asks ResultBus to update
        // the timeline. After that, updateReminderDisplay resets the switch from the stored value.
        moveToBottomSwitch.setOnClickListener {
            settings.setMoveCompletedChecklistItemsToBottom(moveToBottomSwitch.isChecked)
            ResultBus.updateTimeline()
            updateReminderDisplay()
        }
        updateReminderDisplay()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Each component owns its own SoundPool. New components are built the next time
        // onViewCreated runs.
        completionSoundComponent.release()
        checklistCompletionSoundComponent.release()
    }

    private fun updateReminderDisplay() {
        val pattern = settings.getDefaultReminder()
        // A null pattern is parsed as an empty string. When parsing yields null, the label falls
        // back to the none text.
        val reminder = RelativeTimeParser.parse(pattern.orEmpty())
        reminderValue.text = reminder?.let { it.toPhrase(requireContext()) } ?: noneString
        moveToBottomSwitch.isChecked = settings.isMoveCompletedChecklistItemsToBottom()
    }

    private fun showReminderPicker() {
        val context = requireContext()
        // Ids 1 to 7 are the fixed choices and id 0 is kept for none. A LinkedHashMap keeps the
        // choices in insertion order, and selected.id is looked up here later.
        val reminders = linkedMapOf(
            1 to RelativeReminder(ReminderTiming.BEFORE, 0),
            2 to RelativeReminder(ReminderTiming.BEFORE, 15),
            3 to RelativeReminder(ReminderTiming.BEFORE, 60),
            4 to RelativeReminder(ReminderTiming.BEFORE, 4*60),
            5 to RelativeReminder(ReminderTiming.ON_THE_DAY, 9*60),
            6 to RelativeReminder(ReminderTiming.ON_THE_DAY, 13*60),
            7 to RelativeReminder(ReminderTiming.ON_THE_DAY, 16*60)
        )
        // Wrapping the mapping in a list of lambdas and flattening it produces the seven options
        // sorted by id, followed by the none option with id 0.
        val options = listOf(
            {
                reminders.map { entry ->
                    Option(
                        entry.key,
                        entry.value.toPhrase(context)
                    )
                }.sortedBy { it.id }
            }
        ).flatMap { it() }.plus(
            Option(
                0,
                noneString
            )
        )
        OptionsBottomSheet.createBottomSheet(
            context,
            getString(R.string.task_default_reminder),
            options,
            null
        ) { selected ->
            if (selected.id == 0) {
                settings.setDefaultReminder(null)
            } else {
                reminders[selected.id]?.let { reminder ->
                    settings.setDefaultReminder(reminder.toPatten())
                }
            }
            updateReminderDisplay()
        }
    }

    /**
     * The getter and setter objects for each type use the same key in
     * ReminderSounds.reminderSounds. A value saved under "task" is therefore the one read back for
     * the task row, and the same holds for "checklist".
     */
    private object TaskSoundOptionGetter : () -> SoundOption? {
        override fun invoke(): SoundOption? {
            return ReminderSounds.reminderSounds.findType("task")
        }
    }

    private object TaskSoundOptionSetter : (SoundOption?) -> Unit {
        override fun invoke(option: SoundOption?) {
            ReminderSounds.reminderSounds.saveTypeSound("task", option)
        }
    }

    private object ChecklistSoundOptionGetter : () -> SoundOption? {
        override fun invoke(): SoundOption? {
            return ReminderSounds.reminderSounds.findType("checklist")
        }
    }

    private object ChecklistSoundOptionSetter : (SoundOption?) -> Unit {
        override fun invoke(option: SoundOption?) {
            ReminderSounds.reminderSounds.saveTypeSound("checklist", option)
        }
    }
}
