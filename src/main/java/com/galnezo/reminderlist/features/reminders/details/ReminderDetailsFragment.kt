/*
 * Shows an editor for one reminder, used both to create a new one and to edit an existing one.
 * onViewCreated wires the views, gets the view model, observes its state, subscribes to its
 * transient events and dispatches Initialize. Each initialized state goes through bindState. User
 * edits go back to the view model as actions. Events from the view model post results on ResultBus
 * and drive navigation, and onPause stores the typed draft so it can be restored later.
 */
package com.galnezo.reminderlist.features.reminders.details

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import app.theme.emptyAsNull
import app.theme.text
import app.theme.makeMultilineWithoutEnter
import app.theme.hideKeyboardOnScroll
import app.theme.requestEditFocus
import app.theme.getString
import app.theme.shake
import app.theme.show
import app.theme.toEditable
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.BaseFragment
import com.galnezo.reminderlist.core.BaseViewModel
import com.galnezo.reminderlist.core.ResultBus
import com.galnezo.reminderlist.core.TransientEvents.TransientEvent
import com.galnezo.reminderlist.base.wrap
import com.galnezo.reminderlist.features.reminders.datefields.RepeatPanel
import com.galnezo.reminderlist.features.reminders.datefields.RepetitionState
import com.galnezo.reminderlist.features.reminders.details.ReminderDetailsAction.Back
import com.galnezo.reminderlist.features.reminders.details.ReminderDetailsAction.Dismiss
import com.galnezo.reminderlist.features.reminders.details.ReminderDetailsAction.Initialize
import com.galnezo.reminderlist.features.reminders.details.ReminderDetailsAction.SaveReminder
import com.galnezo.reminderlist.features.reminders.details.ReminderDetailsAction.SaveState
import com.galnezo.reminderlist.features.reminders.details.ReminderDetailsAction.UpdateDoneAction
import com.galnezo.reminderlist.features.reminders.details.ReminderDetailsAction.UpdateShowInTimeline
import com.galnezo.reminderlist.features.reminders.details.ReminderDetailsAction.UpdateTime
import com.galnezo.reminderlist.features.reminders.details.ReminderDetailsEvent.Closed
import com.galnezo.reminderlist.features.reminders.details.ReminderDetailsEvent.Created
import com.galnezo.reminderlist.features.reminders.details.ReminderDetailsEvent.ReminderDeleted
import com.galnezo.reminderlist.features.reminders.details.ReminderDetailsEvent.SaveError
import com.galnezo.reminderlist.features.note.EditMode.CREATE
import com.galnezo.reminderlist.features.note.EditMode.EDIT
import com.galnezo.reminderlist.features.reminders.list.ReminderListScreen
import com.galnezo.reminderlist.features.tags.manage.ManageTagsComponent
import com.galnezo.reminderlist.features.timeline.formatDate
import com.galnezo.reminderlist.util.getWeekStart
import com.galnezo.reminderlist.util.showSnackbar
import com.galnezo.reminderlist.widgets.dialogs.showConfirmationDialog
import com.galnezo.reminderlist.widgets.dialogs.ConfirmationType
import com.galnezo.reminderlist.widgets.menu.Toolbar2
import com.galnezo.reminderlist.widgets.menu.ToolbarItem
import com.galnezo.reminderlist.widgets.pickers.PickerDialogs
import com.google.android.material.snackbar.Snackbar
import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneId

class ReminderDetailsFragment : BaseFragment() {

    private lateinit var title: EditText
    private lateinit var description: EditText
    private lateinit var reminderTime: TextView
    private lateinit var reminderTimeHeader: View
    private lateinit var repetitionComponent: RepeatPanel
    private lateinit var createNoteWhenDone: AppCompatCheckBox
    private lateinit var showInTimeline: AppCompatCheckBox
    private lateinit var manageTagsComponent: ManageTagsComponent
    private lateinit var container: NestedScrollView
    /**
     * Guards the one-time seeding of title and description, so later state emissions never
     * overwrite text the user is typing.
     */
    private var initialized = false
    /**
     * Device zone captured in onCreate and compared with the reminder's stored zone in
     * bindReminderTime.
     */
    private lateinit var timezone: ZoneId

    /**
     * Assigned near the end of onViewCreated; the dispatch lambdas created earlier read it only
     * when invoked, so they work once that assignment has run.
     */
    private lateinit var viewModel: BaseViewModel<ReminderState>

    /**
     * Null when the current screen is not a ReminderDetailsPath; then reminderId is null and the
     * toolbar, title and screen name all take the create-reminder branch.
     */
    private val path: ReminderDetailsPath?
        get() = screen as? ReminderDetailsPath

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        timezone = ZoneId.systemDefault()
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, state: Bundle?): View {
        return inflater.inflate(R.layout.reminder_detail_screen_layout, parent, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Toolbar2.FragmentBinder.bind(this)
        // The screen's own buttons (delete, info) go on the toolbar.
        view.findViewById<Toolbar2>(R.id.toolbar)?.run {
            // toolbarItems returns null without a reminder id, so orEmpty leaves the menu empty
            // for a new reminder.
            setMenuItems(toolbarItems().orEmpty())
            setOnMenuItemClick { item, itemView -> onOptionSelected(item.key, itemView) }
        }

        view.findViewById<NestedScrollView>(R.id.container)?.let { it.hideKeyboardOnScroll() }
        container = view.findViewById(R.id.container)
        title = view.findViewById(R.id.title)
        title.makeMultilineWithoutEnter(3)
        description = view.findViewById(R.id.description)
        reminderTime = view.findViewById(R.id.reminder_time)
        reminderTimeHeader = view.findViewById(R.id.reminder_time_header)
        // The panel forwards its actions straight to the view model, and its weeklyDays value is
        // read later by save and onPause.
        repetitionComponent = RepeatPanel(
            fragment = this,
            view = view,
            showInfo = true,
            dispatch = { viewModel.dispatch(it) }
        )
        // The done button saves without requesting back navigation; any navigation then comes from
        // the Created or Updated event.
        view.findViewById<View>(R.id.done_cta).setOnClickListener { save(false) }
        createNoteWhenDone = view.findViewById(R.id.reminder_create_log)
        // The checkbox has already toggled when its click listener runs, so isChecked is the new
        // value the user chose.
        createNoteWhenDone.setOnClickListener {
            viewModel.dispatch(
                UpdateDoneAction(createNoteWhenDone.isChecked)
            )
        }
        showInTimeline = view.findViewById(R.id.reminder_show_timeline)
        showInTimeline.setOnClickListener {
            viewModel.dispatch(
                UpdateShowInTimeline(showInTimeline.isChecked)
            )
        }
        manageTagsComponent = ManageTagsComponent(this, view) { viewModel.dispatch(it) }

        // Scoped to this fragment, so the same view model instance, and its state, survives a
        // configuration change.
        val vm = ViewModelProvider(
            this, ReminderDetailsViewModelFactory()
        )[RemindersViewModel::class.java]
        // Null or not-yet-initialized states are skipped, so nothing is bound until Initialize has
        // produced a full state.
        vm.observe(viewLifecycleOwner) { state ->
            if (state?.initialized == true) {
                bindState(state)
            }
        }
        viewModel = vm
        // Routes one-off events such as save errors and completion to processEvents.
        addSubscription(viewModel.observeEvents(this::processEvents))
        // A null reminderId asks the view model for a new reminder; the week start comes from the
        // device context.
        viewModel.dispatch(
            Initialize(requireContext().getWeekStart(), path?.reminderId, path?.extras)
        )
    }

    private fun bindState(state: ReminderState) {
        // Reveals the content once the first initialized state arrives.
        container.show()

        if (!initialized) {
            // A saved draft from SaveState wins over the stored reminder; emptyAsNull makes an
            // empty draft fall back, e.g. savedTitle "" with reminder title "Call" shows "Call".
            title.setText(
                (state.savedTitle.emptyAsNull() ?: state.reminder.title).toEditable()
            )
            description.setText(
                (state.savedDescription.emptyAsNull() ?: state.reminder.description).toEditable()
            )
            initialized = true
            // Puts the cursor after the seeded text instead of at the start.
            title.setSelection(title.text.toString().length)
            description.setSelection(description.text.toString().length)

            // Only a new reminder grabs focus on the title; editing leaves focus alone.
            if (state.mode == CREATE) {
                title.requestEditFocus()
            }
        }
        // Unlike the text fields, time, repetition, checkboxes and tags are rebound on every state
        // emission.
        bindReminderTime(state)
        repetitionComponent.bindState(
            RepetitionState(
                state.repeatMode,
                state.metadata,
                state.reminderStartDate,
                state.reminderEndTime
            )
        )
        createNoteWhenDone.isChecked = state.createNoteWhenDone
        showInTimeline.isChecked = state.showInTimeline
        manageTagsComponent.render(state.tags)
    }

    @SuppressLint("SetTextI18n")
    private fun bindReminderTime(state: ReminderState) {
        // The zone suffix appears only when editing a reminder whose stored zone differs from the
        // device zone, e.g. stored Europe/Paris on a UTC device gives text ending in " (
        // Europe/Paris )".
        val zoneInfo = if (state.mode == EDIT && state.timezone != timezone) {
            " ( ${state.timezone} )"
        } else ""
        reminderTime.text = formatDate(state.alarmTime) + zoneInfo

        // Listeners are reset on every bind so the picker always opens at the latest alarm time in
        // state.
        reminderTime.setOnClickListener {
            showTimePicker(state.alarmTime)
        }
        reminderTimeHeader.setOnClickListener {
            showTimePicker(state.alarmTime)
        }
    }

    /**
     * withBack becomes backRequested, so the view model can tell a back-press save from the done
     * button.
     */
    private fun save(withBack: Boolean) {
        val titleText = title.text()
        val descriptionText = description.text()
        viewModel.dispatch(
            SaveReminder(
                title = titleText,
                description = descriptionText,
                weekDays = repetitionComponent.weeklyDays,
                backRequested = withBack
            )
        )
    }

    /**
     * The chosen hour and minute go to the view model, and the updated time comes back through
     * bindState.
     */
    private fun showTimePicker(alarmDateTime: LocalTime) {
        PickerDialogs.showTimePicker(
            requireContext(),
            alarmDateTime
        ) { hour, minute ->
            viewModel.dispatch(
                UpdateTime(hour, minute)
            )
        }
    }

    private fun confirmDelete() {
        // Dispatches Back from the delete confirmation dialog's callback.
        requireContext().showConfirmationDialog(ConfirmationType.DeleteConfirmation) {
            viewModel.dispatch(Back)
        }
    }

    private fun confirmDiscard() {
        // Reached from the Dismissed event; confirming dispatches Dismiss.
        requireContext().showConfirmationDialog(ConfirmationType.DiscardConfirmation) {
            viewModel.dispatch(Dismiss)
        }
    }

    // --- Transient Events ---

    private fun processEvents(event: TransientEvent) {
        when (event) {
            is SaveError -> {
                // event.message is a string resource resolved here before the snackbar is shown.
                view?.let { it.showSnackbar(requireContext().getString(event.message), Snackbar.LENGTH_LONG) }
                // A "title" error shakes the title field; any other type puts the repetition panel
                // into the mode the event carries.
                if (event.type == "title") {
                    title.shake()
                } else {
                    repetitionComponent.applyMode(event.mode)
                }
            }

            is Created -> {
                // Publishes the new reminder so other screens listening on the default bus can
                // react.
                ResultBus.defaultBus()
                    .postResult(
                        "user reminder created",
                        event.reminder.wrap()
                    )
                val extras = path?.extras
                // With backToList in the extras it navigates to the reminder list; otherwise,
                // including when there are no extras, it just pops.
                if (extras?.backToList == true) {
                    screen?.navigate(ReminderListScreen())
                } else {
                    screen?.popRouter()
                }
            }

            is ReminderDetailsEvent.Updated -> {
                // Same pattern as Created, but under the update key and always popping back.
                ResultBus.defaultBus()
                    .postResult(
                        "reminder updated",
                        event.reminder.wrap()
                    )
                screen?.popRouter()
            }

            is Closed -> screen?.popRouter()
            is ReminderDeleted -> {
                // Publishes only the id of the deleted reminder before leaving.
                ResultBus.defaultBus().postResult(
                    "reminder deleted",
                    event.reminderId.wrap()
                )
                screen?.popRouter()
            }

            is ReminderDetailsEvent.Dismissed -> confirmDiscard()
        }
    }

    /**
     * The delete item exists only for an existing reminder, matching the single option handled in
     * onOptionSelected.
     */
    override fun toolbarItems(): List<ToolbarItem>? {
        val reminderId = path?.reminderId
        return if (reminderId != null) listOf(ToolbarItem.delete()) else null
    }

    override fun onOptionSelected(option: String, view: View) {
        // Any option other than "delete" is ignored.
        when (option) {
            "delete" -> confirmDelete()
        }
    }

    override fun screenName(): String {
        return if (path?.reminderId != null) "reminder details" else "create reminder"
    }

    override fun onBackPressed(): Boolean {
        // Back press triggers a save with backRequested set; leaving the screen then depends on
        // the events the view model emits.
        save(true)
        return false
    }

    override fun getTitle(context: Context): String {
        val reminderId = path?.reminderId
        return if (reminderId != null) {
            context.getString(R.string.reminder_details_screen_title)
        } else {
            context.getString(R.string.reminder_create_screen_title)
        }
    }

    /**
     * Stores trimmed draft text and selected days so bindState can restore them through savedTitle
     * and savedDescription when the view is recreated.
     */
    override fun onPause() {
        super.onPause()
        viewModel.dispatch(
            SaveState(
                title = title.text.toString().trim(),
                description = description.text.toString().trim(),
                selectedDays = repetitionComponent.weeklyDays
            )
        )
    }
}
