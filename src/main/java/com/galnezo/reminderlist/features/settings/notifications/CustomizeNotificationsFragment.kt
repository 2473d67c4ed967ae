/*
 * Shows the notification preferences for reminders, task reminders and pin notes as switches and
 * sound rows, and turns each tap into a CustomizeAction sent to a NotificationsViewModel.
 * onViewCreated sets up the view model and its observer. onStart then rereads the system channel
 * state and dispatches Refresh, and each initialized state that comes back is bound through
 * bindState. Each bind helper sets its widget from the state and installs a listener that
 * dispatches a copy of the StateOption with one field changed. Where a blocked channel cannot
 * honour an option, the option shows as off, and tapping it leads to the system notification
 * settings instead of dispatching.
 */
package com.galnezo.reminderlist.features.settings.notifications

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.theme.Debouncer
import app.theme.find
import app.theme.show
import app.theme.showChild
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.BaseFragment
import com.galnezo.reminderlist.core.StateViewModel
import com.galnezo.reminderlist.features.reminders.showBatteryOptimizationBottomSheet
import com.galnezo.reminderlist.notifications.ChannelStatus
import com.galnezo.reminderlist.notifications.NotificationChannelManager
import com.galnezo.reminderlist.notifications.canShowFullScreen
import com.galnezo.reminderlist.sounds.ReminderSounds
import com.galnezo.reminderlist.util.isBatteryOptimized
import com.galnezo.reminderlist.util.openNotificationSettings
import com.galnezo.reminderlist.util.withDelay
import com.galnezo.reminderlist.widgets.BottomSheetFactory
import com.galnezo.reminderlist.widgets.menu.Toolbar2

class CustomizeNotificationsFragment : BaseFragment() {

    private lateinit var root: ViewGroup
    private lateinit var viewModel: StateViewModel<NotificationsOptionsState>
    /**
     * Created on the first sound-row tap and reused after that; onDestroyView releases it and
     * clears it.
     */
    private var soundPicker: SoundOptionsPicker? = null
    private lateinit var snackbarDebounce: Debouncer
    private lateinit var systemDefaultCopy: String
    /**
     * Channel statuses keyed by channel id, empty until onStart fills them; a channel missing from
     * this map counts as one that does not allow full screen.
     */
    private var channelsByKey: Map<String, ChannelStatus> = emptyMap()
    /**
     * Stays true until onStart finds the "create_task" channel blocked.
     */
    private var createTaskEnabled: Boolean = true

    override fun getTitle(context: Context): String =
        context.getString(R.string.notification_customization_page_title)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.customize_notifications_layout, container, false)
            .apply { root = this as ViewGroup }
    }

    override fun onStart() {
        super.onStart()
        // Channel data is reread on every start so that changes made in system settings appear
        // when the user returns; both fields are set before Refresh is dispatched because
        // bindState reads them.
        createTaskEnabled = !NotificationChannelManager
            .isChannelBlocked(requireContext(), "create_task")
        channelsByKey = NotificationChannelManager
            .getChannelStatuses(requireContext()).associateBy { it.id }
        viewModel.dispatch(CustomizeAction.Refresh)
        // view is nullable at this point; the battery banner's visibility follows the current
        // isBatteryOptimized result.
        view?.findViewById<View>(R.id.battery_optimization_container)?.show(requireContext().isBatteryOptimized)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Toolbar2.FragmentBinder.bind(this)
        systemDefaultCopy = requireContext().getString(R.string.notification_customization_sound_system_default)
        snackbarDebounce = Debouncer(4000)
        // Assigned here, which runs before the first onStart, because onStart dispatches through
        // it.
        viewModel = ViewModelProvider(this, ViewModelFactory()).get(NotificationsViewModel::class.java)
        viewModel.observe(viewLifecycleOwner) { state ->
            if (state != null && state.initialized) {
                bindState(state)
            }
        }

        view.findViewById<View>(R.id.battery_optimization_container).setOnClickListener {
            requireContext().showBatteryOptimizationBottomSheet()
        }
    }

    private fun bindState(state: NotificationsOptionsState) {
        bindPinnedSwitch(R.id.reminder_pinned, R.id.reminder_pinned_info, state.reminder)
        bindPinnedSwitch(R.id.task_reminder_pinned, R.id.task_reminder_pinned_info, state.task)
        bindPinnedSwitch(R.id.pin_note_pinned, R.id.pin_note_pinned_info, state.pinNote)

        bindSwitch(R.id.reminder_done, state.reminder)
        bindSwitch(R.id.task_reminder_done, state.task)
        bindSwitch(R.id.pin_note_done, state.pinNote)

        bindFullscreenSwitch(R.id.reminder_fullscreen, state.reminder)
        bindFullscreenSwitch(R.id.task_reminder_fullscreen, state.task)

        bindSoundRow(R.id.reminder_sound_container, R.id.reminder_sound_value, R.id.reminder_sound_info, state.reminder)
        bindSoundRow(R.id.task_reminder_sound_container, R.id.task_reminder_sound_value, R.id.task_reminder_sound_info, state.task)

        bindSnoozeOption(state.snoozeActivated)
        bindCreateTaskOption(state.quickAddActivated)
    }

    /**
     * The listener reads isChecked after the click has already toggled it, so with done=false a
     * tap dispatches UpdateOption(done=true); the captured data is replaced on the next bindState.
     */
    private fun bindSwitch(id: Int, data: StateOption) {
        val switch = root.findViewById<CompoundButton>(id)
        switch.isChecked = data.done
        switch.setOnClickListener {
            viewModel.dispatch(CustomizeAction.UpdateOption(data.copy(done = switch.isChecked)))
        }
    }

    /**
     * Checked only when both the stored flag and the channel allow it, so fullScreen=true with no
     * status for data.channel still shows as off.
     */
    private fun bindFullscreenSwitch(id: Int, data: StateOption) {
        val channel = channelsByKey[data.channel]
        val channelAllowsFullScreen = channel != null && channel.canShowFullScreen()
        val switch = root.findViewById<CompoundButton>(id)
        switch.isChecked = data.fullScreen && channelAllowsFullScreen
        switch.setOnClickListener {
            // The channel itself forbids full screen: explain how to change it in system settings.
            if (!channelAllowsFullScreen) {
                // Reverting the toggle without dispatching leaves the stored fullScreen value as
                // it was.
                switch.isChecked = false
                showBlockedBottomSheet(data.channel)
                return@setOnClickListener
            }
            viewModel.dispatch(CustomizeAction.UpdateOption(data.copy(fullScreen = switch.isChecked)))
        }
    }

    /**
     * The info view follows the stored pinned flag, not the live switch, until the next state is
     * bound.
     */
    private fun bindPinnedSwitch(id: Int, infoId: Int, data: StateOption) {
        val enabled = data.pinned
        val switch = root.findViewById<CompoundButton>(id)
        switch.isChecked = enabled
        switch.setOnClickListener {
            viewModel.dispatch(CustomizeAction.UpdateOption(data.copy(pinned = switch.isChecked)))
        }
        root.find<View>(infoId).show(enabled)
    }

    private fun bindCreateTaskOption(activated: Boolean) {
        val switch = root.findViewById<CompoundButton>(R.id.create_task_option)
        // A blocked "create_task" channel forces the switch off whatever the stored quick-add
        // value is.
        switch.isChecked = activated && createTaskEnabled
        switch.setOnClickListener {
            // A blocked channel can only be re-enabled from the system notification settings.
            if (!createTaskEnabled) {
                switch.isChecked = false
                requireContext().openNotificationSettings("create_task")
                return@setOnClickListener
            }
            viewModel.dispatch(CustomizeAction.UpdateQuickAdd(switch.isChecked))
        }
    }

    private fun bindSnoozeOption(activated: Boolean) {
        val switch = root.findViewById<CompoundButton>(R.id.snooze_option)
        switch.isChecked = activated
        switch.setOnClickListener {
            viewModel.dispatch(CustomizeAction.UpdateSnooze(switch.isChecked))
        }
    }

    /**
     * A null sound shows the system-default text and hides the info view.
     */
    private fun bindSoundRow(containerId: Int, nameId: Int, infoId: Int, data: StateOption) {
        val sound = data.sound
        root.find<View>(containerId).setOnClickListener {
            // Built lazily, so a picker exists only after a sound row has been tapped.
            if (soundPicker == null) {
                soundPicker = SoundOptionsPicker(requireContext())
            }
            soundPicker?.pickSound(data) { pickedSound ->
                viewModel.dispatch(CustomizeAction.UpdateOption(data.copy(sound = pickedSound)))
                // The sound list is reloaded through withDelay(30), after the update has been
                // dispatched.
                withDelay(30) {
                    ReminderSounds.reminderSounds.reloadSounds()
                }
            }
        }
        root.find<TextView>(nameId).text = sound?.title ?: systemDefaultCopy
        root.showChild(infoId, sound != null)
    }

    private fun showBlockedBottomSheet(channel: String) {
        BottomSheetFactory.create(requireContext(), R.layout.notification_blocked_content_bottomsheet).apply {
            findViewById<View>(R.id.settings_cta)?.setOnClickListener {
                // The sheet is dismissed before the app leaves for the system settings.
                dismiss()
                context.openNotificationSettings(channel)
            }
        }.show()
    }

    override fun screenName(): String = "customize notifications"

    override fun onDestroyView() {
        super.onDestroyView()
        // Releasing and clearing the picker lets the next view build a fresh one from its own
        // context.
        snackbarDebounce.cancel()
        soundPicker?.release()
        soundPicker = null
    }
}
