/*
 * Drives the screen for creating or editing a recurring task template, with a view model holding
 * all task state. onViewCreated binds the views and child components, whose callbacks turn user
 * edits into RepeatingTaskAction dispatches on RepeatingTaskViewModel. Those callbacks read the
 * lateinit viewModel, which is assigned further down the same method, so they only work once setup
 * has finished. State changes come back through observe and are drawn by render. One-off events go
 * through processEvents, which navigates, shows dialogs or snackbars. Typed text is pushed back as
 * a SaveState action in onDestroyView, and requestSave sends the full save.
 */
package com.galnezo.reminderlist.features.task.repeating.details

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import app.theme.emptyAsNull
import app.theme.pulse as fadeTo
import app.theme.find as findChild
import app.theme.fromResource
import app.theme.text as getTrimmedText
import app.theme.hideKeyboardOnScroll
import app.theme.makeMultilineWithoutEnter
import app.theme.getString as resolveText
import app.theme.show
import app.theme.showKeyboard
import app.theme.toDisplayString
import app.theme.toEditable
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.AnalyticsParams
import com.galnezo.reminderlist.core.BaseFragment
import com.galnezo.reminderlist.core.ResultBus
import com.galnezo.reminderlist.core.TransientEvents.TransientEvent
import com.galnezo.reminderlist.features.board.selector.ui.BoardListPicker
import com.galnezo.reminderlist.features.checklist.ChecklistComponent
import com.galnezo.reminderlist.features.purchases.AddOnDialog
import com.galnezo.reminderlist.features.purchases.FreeTrialController
import com.galnezo.reminderlist.features.purchases.PurchaseValidator
import com.galnezo.reminderlist.features.purchases.purchasePath
import com.galnezo.reminderlist.features.purchases.widgets.FreeQuotaContent
import com.galnezo.reminderlist.features.purchases.widgets.FreeQuotaMessageComponent
import com.galnezo.reminderlist.features.reminders.datefields.ReminderSelector
import com.galnezo.reminderlist.features.reminders.getEndTimeText as endLabel
import com.galnezo.reminderlist.features.reminders.getDisplayText as repetitionLabel
import com.galnezo.reminderlist.features.tags.manage.ManageTagsComponent
import com.galnezo.reminderlist.features.task.repeating.RepetitionSelectorKey
import com.galnezo.reminderlist.features.task.repeating.info.RepeatingTaskInfoSheet
import com.galnezo.reminderlist.features.timeline.formatDate
import com.galnezo.reminderlist.features.user.prefs.AnalyticsTracker
import com.galnezo.reminderlist.data.settings.AppSettings
import com.galnezo.reminderlist.shared.ui.priority.PriorityBinder
import com.galnezo.reminderlist.util.getWeekStart
import com.galnezo.reminderlist.util.runMain
import com.galnezo.reminderlist.util.showSnackbar
import com.galnezo.reminderlist.util.showToast
import com.galnezo.reminderlist.util.withDelay
import com.galnezo.reminderlist.widgets.FreeQuotaComponentHolder
import com.galnezo.reminderlist.widgets.WarnStateTextView
import com.galnezo.reminderlist.widgets.dialogs.ConfirmationDialogs
import com.galnezo.reminderlist.widgets.dialogs.ConfirmationType
import com.galnezo.reminderlist.widgets.infosheet.InfoBottomSheetWithCtas
import com.galnezo.reminderlist.widgets.menu.Toolbar2
import com.galnezo.reminderlist.widgets.menu.ToolbarItem
import com.galnezo.reminderlist.widgets.pickers.PickerDialogs
import com.galnezo.reminderlist.widgets.presenter.LoadingDialogPresenter
import com.google.android.material.snackbar.Snackbar
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneId
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Recurring task screen. Displays task template details and allows editing.
 */
class RepeatingTaskFragment : BaseFragment() {
    private lateinit var reminderComponent: ReminderSelector
    private lateinit var viewModel: RepeatingTaskViewModel
    private lateinit var taskRepetitionView: TextView
    private lateinit var taskEndTimeView: WarnStateTextView
    private lateinit var titleInput: EditText
    private lateinit var descriptionInput: EditText
    private lateinit var timeView: TextView
    /**
     * Guards renderEditor so the text fields are filled only once per view, and are not
     * overwritten while the user types; it is reset to false in each onViewCreated.
     */
    private var editorInitialized: Boolean = false
    /**
     * Device zone captured in onCreate; renderTime compares it with the task's stored zone to
     * decide whether to show a zone suffix.
     */
    private lateinit var timezone: ZoneId
    private lateinit var checklistComponent: ChecklistComponent
    private lateinit var freeQuotaMessageComponent: FreeQuotaComponentHolder<FreeQuotaMessageComponent>
    private lateinit var processingDialogHandler: LoadingDialogPresenter
    /**
     * Latest rendered state, or null until the first initialized state arrives; click handlers and
     * the free-quota banner read it and do nothing while it is null.
     */
    private var repeatingTask: RepeatingTaskState? = null
    private lateinit var featureGuard: PurchaseValidator
    private lateinit var taskRepetitionContainer: View
    /**
     * Set when the info sheet or the trial flow has been shown, so the delayed keyboard pop-up in
     * renderEditor does not cover them.
     */
    private var infoSeen: Boolean = false
    private lateinit var manageTagsComponent: ManageTagsComponent
    private lateinit var freemiumMessageHelper: FreeTrialController
    private lateinit var boardListComponent: BoardListPicker

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The same validator instance is shared with the trial controller and the board-list
        // picker.
        featureGuard = PurchaseValidator.PurchaseValidatorFactory.create(requireContext())
        freemiumMessageHelper = FreeTrialController(
            featureGuard,
            AppSettings(requireContext()),
            AddOnDialog.REPEATING_TASKS
        )
        timezone = ZoneId.systemDefault()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The returned view is not attached to container; the fragment machinery attaches it.
        return inflater.inflate(R.layout.repeating_task_detail_screen_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        processingDialogHandler = LoadingDialogPresenter()
        editorInitialized = false

        Toolbar2.bind(this)
        // The screen's own buttons (delete, info) go on the toolbar.
        view.findViewById<Toolbar2>(R.id.toolbar)?.run {
            // Toolbar contents depend on whether the route carries a taskId; see toolbarItems.
            setMenuItems(toolbarItems().orEmpty())
            setOnMenuItemClick { item, itemView -> onOptionSelected(item.key, itemView) }
        }

        // Title input with multiline support
        titleInput = view.findViewById(R.id.title)
        // Keeps the title at most five lines and without a newline key, so Enter cannot insert
        // line breaks into it.
        titleInput.makeMultilineWithoutEnter(5)

        descriptionInput = view.findViewById(R.id.description)

        view.findViewById<NestedScrollView>(R.id.scroll_root)?.hideKeyboardOnScroll()

        freeQuotaMessageComponent = FreeQuotaComponentHolder(view, R.id.free_quota_stub, R.id.free_quota)

        timeView = view.findChild(R.id.option_assign_time)

        reminderComponent = ReminderSelector(requireContext(), view, getScreen()) { reminder ->
            viewModel.dispatch(RepeatingTaskAction.UpdateReminder(reminder))
        }

        taskRepetitionView = view.findViewById(R.id.option_assign_repetition)
        taskRepetitionContainer = view.findViewById(R.id.repetition_container)
        // Opens the repetition picker seeded with the current mode, metadata, creation time and
        // end time; taps before the first render are ignored because repeatingTask is still null.
        taskRepetitionContainer.setOnClickListener {
            (repeatingTask)?.let { task ->
                getScreen()?.push(RepetitionSelectorKey(task.repeatMode, task.metadata, task.createdAt, task.endTime))
            }
        }

        taskEndTimeView = view.findViewById(R.id.end_date)

        view.findViewById<View>(R.id.done_cta).setOnClickListener {
            // The done button is one of three save paths; the others are back press
            // (BACK_REQUESTED) and the update confirmation (SAVE_CONFIRMED), each tagging the same
            // SaveTask action differently.
            requestSave(SaveTrigger.SAVE_REQUESTED)
        }
        manageTagsComponent = ManageTagsComponent(this, view) { action ->
            viewModel.dispatch(action)
        }
        // Checklist component
        checklistComponent = view.findViewById(R.id.checklist_component)
        // Attached with isPurchasePending = false; a newly created checklist is reported to the
        // view model so it becomes part of the state.
        checklistComponent.attach(this, isPurchasePending = false)
        checklistComponent.setOnChecklistCreated { newChecklist ->
            viewModel.dispatch(RepeatingTaskAction.ChecklistCreated(newChecklist))
        }

        val boardListContainer = view.findViewById<ViewGroup>(R.id.option_board_list_container)
        boardListComponent = BoardListPicker(
            fragment = this,
            featureGuard = featureGuard,
            container = boardListContainer
        ) { boardListId ->
            viewModel.dispatch(RepeatingTaskAction.UpdateBoardList(boardListId))
        }

        // The factory-built view model is scoped to this fragment, so it outlives view recreation
        // and keeps the state between onDestroyView and the next onViewCreated.
        viewModel = ViewModelProvider(
            this,
            RepeatingTaskViewModelFactory()
        )[RepeatingTaskViewModel::class.java].also {
            it.observe(viewLifecycleOwner) { repeatingTaskState ->
                if (repeatingTaskState == null) return@observe
                // Null states and states not yet marked initialized are skipped, so render never
                // runs on a half-loaded task.
                if (repeatingTaskState.isInitialized) {
                    render(repeatingTaskState)
                }
            }
        }

        observeEvents(viewModel.collectEvents(::processEvents))

        // Lets the presenter show and hide a loading dialog in step with the view model; detached
        // again in onDestroyView.
        processingDialogHandler.bindViewModel(this, viewModel)

        // The binder reads priority from each state through this lambda and writes changes back
        // through the same view model.
        val priorityBinder = PriorityBinder { task: RepeatingTaskState -> task.priority }
        priorityBinder.bind(
            this,
            view.findViewById(R.id.option_assign_priority),
            viewModel
        )

        (getScreen() as? RepeatingTaskPath)?.let {
            // The quota check runs only for a new task. It counts existing recurring tasks, waits
            // 60 ms, then validates on the main thread. For example, 2 existing tasks gives
            // isValid true; 3 or more gives false, and the validator chooses among the trial,
            // purchase and back callbacks.
            if (it.taskId == null) {
                launch {
                    val existingCount = viewModel.countRepeatingTasks()
                    delay(60)
                    runMain {
                        featureGuard.validateFlow(
                            view = view,
                            type = AddOnDialog.REPEATING_TASKS,
                            isValid = (existingCount < 3),
                            onAddTrial = { infoSeen = true },
                            onNotNow = {},
                            onMistake = {
                                getScreen()?.push(purchasePath(AddOnDialog.REPEATING_TASKS))
                            },
                            onBack = {
                                getScreen()?.popRouter()
                            },
                        )
                    }
                }
            }
        }
        (getScreen() as? RepeatingTaskPath)?.let { screen ->
            viewModel.dispatch(
                RepeatingTaskAction.Initialize(
                    startOfWeek = requireContext().getWeekStart(),
                    taskId = screen.taskId,
                    bookmarkId = screen.bookmarkId,
                    regularTaskId = screen.regularTaskId
                )
            )
        }

        // The info sheet is shown on every visit until the "recurring_task_info_seen" flag is set
        // elsewhere; showing it also marks infoSeen so the keyboard stays down.
        if (!AnalyticsTracker.instance.isFlagSet("recurring_task_info_seen")) {
            RepeatingTaskInfoSheet(requireContext()).show()
            infoSeen = true
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-checks the guard and redraws the banner on every resume, so returning from the
        // purchase screen updates it.
        freemiumMessageHelper.checkFeatureGuard()
        renderFreemiumMessage()
    }

    private fun processEvents(event: TransientEvent) {
        when (event) {
            is RepeatingTaskEvent.Dismiss -> {
                // A task that cannot be found ends the screen with a toast rather than showing an
                // empty editor.
                requireContext().showToast(R.string.repeating_task_not_found_error_message)
                getScreen()?.popRouter()
            }
            is RepeatingTaskEvent.TaskSaved -> {
                (getScreen() as? RepeatingTaskPath)?.let { screen ->
                    if (screen.bookmarkId != null && screen.extra?.bookmarkImportedResult == true) {
                        ResultBus.getTimelineBusLazy()
                            .publish("bookmark_item_created", AnalyticsParams.create(event.task.id))
                    }
                    if (screen.regularTaskId != null) {
                        ResultBus.getTimelineBusLazy()
                            .publish("repeating_task_created_from_note", AnalyticsParams.create(event.task.id))
                    }
                }
                getScreen()?.popRouter()
            }
            is RepeatingTaskEvent.Retry -> {
                // Waits until the checklist component reports idle before leaving, so its pending
                // work is not cut off by the pop.
                launch(coroutineContext) {
                    checklistComponent.awaitIdle()
                    getScreen()?.popRouter()
                }
            }
            is RepeatingTaskEvent.Reset -> {
                showUpdateConfirmation()
            }

            is RepeatingTaskEvent.NavigateBack -> {
                getScreen()?.popRouter()
            }

            is RepeatingTaskEvent.Close -> {
                showDiscardDialog()
            }

            is RepeatingTaskEvent.TaskDeleted -> {
                getScreen()?.popRouter()
            }

            is RepeatingTaskEvent.ShowSnackbar -> {
                view?.let { it.showSnackbar(event.message.toDisplayString(requireContext())) }
            }

            is RepeatingTaskEvent.SaveError -> {
                // The message field picks which input pulses: "title" highlights the title field,
                // and any other value highlights the repetition row.
                view?.let { it.showSnackbar(requireContext().resolveText(event.errorType), Snackbar.LENGTH_LONG) }
                if (event.message == "title")
                    titleInput.fadeTo()
                else
                    taskRepetitionContainer.fadeTo()

            }
        }
    }

    private fun render(state: RepeatingTaskState) {
        repeatingTask = state
        // Runs editor, time and field rendering on each state; only renderEditor guards itself,
        // the rest redraw every time.
        renderEditor(state)
        renderTime(state)

        state.run {

            taskRepetitionView.text = state.metadata.repetitionLabel(requireContext(), state.repeatMode)

            taskEndTimeView.text = endTime?.endLabel(requireContext()) ?: ""
            // Warns when the end date is today or earlier. For example, an end date equal to
            // LocalDate.now() gives true, while tomorrow gives false. The row is hidden entirely
            // when endTime is null.
            taskEndTimeView.setWarn(endTime != null && endTime.toLocalDate() <= LocalDate.now())
            taskEndTimeView.show(endTime != null)

            reminderComponent.bind(reminder, secondsOfDay)

            manageTagsComponent.render(tags)

            // The checklist is reloaded from state on each render under the "repeating_task"
            // entity type.
            checklistComponent.load(
                checklist = state.checklist.created,
                entityType = "repeating_task"
            )

            boardListComponent.setSelectedName(state.boardListId)
            renderFreemiumMessage()
        }
    }

    private fun renderEditor(state: RepeatingTaskState) {
        if (editorInitialized) return

        // A saved draft wins over the stored task text; emptyAsNull turns an empty draft into null
        // so the task's own title or description is used instead.
        val title = state.savedTitle.emptyAsNull() ?: state.task.title
        val description = state.savedDescription.emptyAsNull() ?: state.task.description

        when {
            title.isEmpty() && description.isEmpty() -> {
                when {
                    // With a source reference and no text yet, the flag stays false so a later
                    // state carrying the copied text can still fill the fields.
                    state.hasFromReference() -> {
                        editorInitialized = false
                    }

                    else -> {
                        editorInitialized = true
                        // Only a new, empty task without a visible info sheet gets the keyboard,
                        // and infoSeen is checked again after the 300 ms delay because a sheet may
                        // have opened meanwhile.
                        if (state.isCreateMode && !infoSeen) {
                            withDelay(300) {
                                if (!infoSeen)
                                    titleInput.showKeyboard()
                            }
                        }
                    }
                }
            }

            else -> {
                titleInput.text = title.toEditable()
                descriptionInput.text = description.toEditable()
                editorInitialized = true
                // Puts the cursor at the end of each filled field instead of at the start.
                titleInput.setSelection(titleInput.text.toString().length)
                descriptionInput.setSelection(descriptionInput.text.toString().length)
            }
        }
    }

    private fun renderFreemiumMessage() {

        val task = repeatingTask
        // The banner shows only in create mode, once a state exists and the trial controller
        // allows it; otherwise the stub is hidden.
        if (freemiumMessageHelper.shouldShowFreeQuota() && task != null && task.isCreateMode && task.totalRepeatingTasks >= 0) {

            val freemiumMessage = freeQuotaMessageComponent.getComponent()
            freemiumMessage.show(true)
            freemiumMessage.bind(
                freeQuotaContent = FreeQuotaContent.forEntity(
                    requireContext(),
                    freemiumMessageHelper,
                    FreeQuotaContent.Companion.PurchaseTarget.REPEATING_TASK,
                    task.totalRepeatingTasks
                ),
                onPurchase = {
                    getScreen()?.push(purchasePath(AddOnDialog.REPEATING_TASKS))
                }
            )
        } else {
            freeQuotaMessageComponent.setVisible(false)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun renderTime(state: RepeatingTaskState) {
        val timezoneDifferent =
            when {
                // The suffix appears only for an existing task whose stored zone differs from the
                // device zone. For example, a stored Europe/Paris on a device in America/New_York
                // gives " ( Europe/Paris )"; in create mode it is always empty.
                !state.isCreateMode && state.timezone != timezone -> " ( ${state.timezone} )"
                else -> ""
            }
        timeView.text = "${formatDate(state.secondsOfDay)}$timezoneDifferent"
        timeView.setOnClickListener {
            // The picker starts at the state's secondsOfDay and returns hours and minutes, which
            // become a LocalTime with zero seconds.
            PickerDialogs.showTimePicker(requireContext(), state.secondsOfDay) { hours, minutes ->
                viewModel.dispatch(RepeatingTaskAction.UpdateTime(LocalTime.of(hours, minutes)))
            }
        }
    }

    private fun requestSave(action: SaveTrigger) {

        // Text and checklist are read from the views at call time, so the save carries exactly
        // what is on screen, trimmed.
        val title = titleInput.getTrimmedText()
        val description = descriptionInput.getTrimmedText()

        val checklist = checklistComponent.currentChecklist()

        viewModel.dispatch(
            RepeatingTaskAction.SaveTask(
                title = title,
                description = description,
                checklist = checklist,
                action
            )
        )
    }

    override fun toolbarItems(): List<ToolbarItem> {
        val taskId = (getScreen() as? RepeatingTaskPath)?.taskId

        return when (taskId) {
            // A new task gets the new-item toolbar set, and an existing task the existing-item
            // set.
            null -> listOf(ToolbarItem.forNewItem())
            else -> listOf(ToolbarItem.forExistingItem())
        }
    }

    override fun onOptionSelected(option: String, anchorView: View) {
        // Any key other than "delete" and "info" is ignored.
        when (option) {
            "delete" -> showDeleteConfirmation()
            "info" -> showInfo()
        }
    }

    private fun showDeleteConfirmation() {
        InfoBottomSheetWithCtas(context = requireContext()) { response ->
            if (response) {
                // Only a positive answer dispatches Retry to the view model; cancelling does
                // nothing.
                viewModel.dispatch(RepeatingTaskAction.Retry)
            }
        }.showResolved(
            title = R.string.cta_delete.fromResource(),
            content = listOf(
                R.string.repeating_task_delete_confirmation_content.fromResource(),
                R.string.repeating_task_info_4.fromResource()
            ),
            primaryText = R.string.cta_delete.fromResource(),
            secondaryText = R.string.generic_cancel.fromResource()
        )
    }

    private fun showUpdateConfirmation() {
        InfoBottomSheetWithCtas(context = requireContext()) { response ->
            if (response) {
                // Confirming re-runs the whole save with SAVE_CONFIRMED, re-reading the current
                // text and checklist, rather than reusing the values from the first attempt.
                requestSave(SaveTrigger.SAVE_CONFIRMED)
            }
        }.showResolved(
            title = R.string.generic_update.fromResource(),
            content = listOf(
                R.string.repeating_task_update_confirmation_content.fromResource(),
                R.string.repeating_task_info_4.fromResource()
            ),
            primaryText = R.string.generic_update.fromResource(),
            secondaryText = R.string.generic_cancel.fromResource()
        )
    }

    private fun showDiscardDialog() {
        ConfirmationDialogs.showConfirmationDialog(
            context = requireContext(),
            confirmationType = ConfirmationType.DiscardConfirmation,
            onYes = {
                viewModel.dispatch(RepeatingTaskAction.Cancel)
            }
        )
    }

    private fun showInfo() {
        RepeatingTaskInfoSheet(requireContext()).show()
    }

    override fun screenName(): String {
        // The analytics screen name follows the same taskId test as the toolbar and title.
        return if ((getScreen() as? RepeatingTaskPath)?.taskId != null) "repeating task details" else "create repeating task"
    }

    override fun onBackPressed(): Boolean {
        // Every back press becomes a save request tagged BACK_REQUESTED, and false is returned to
        // BaseFragment, so what happens next comes through the events the view model emits.
        requestSave(SaveTrigger.BACK_REQUESTED)
        return false
    }

    override fun onDestroyView() {

        processingDialogHandler.detach()

        // Steps run in this order: detach the dialog presenter, clear the checklist, then read the
        // text fields while the views still exist.
        checklistComponent.clear()

        val title = titleInput.getTrimmedText()
        val description = descriptionInput.getTrimmedText()
        // The typed text is stored as SaveState so renderEditor can restore it from savedTitle and
        // savedDescription after the view is recreated.
        viewModel.dispatch(
            RepeatingTaskAction.SaveState(
                title = title,
                description = description
            )
        )

        super.onDestroyView()
    }

    override fun getTitle(context: Context): String {

        // The title string is chosen on the same taskId test: null gives the create title, and
        // anything else gives the view title.
        return context.getString(
            when ((getScreen() as? RepeatingTaskPath)?.taskId) {
                null -> R.string.repeating_task_create_screen_title
                else -> R.string.repeating_task_view_screen_title
            }
        )
    }

}
