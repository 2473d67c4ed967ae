/*
 * Runs the note editor screen. onViewCreated builds the sections and hands each of them the view
 * model's dispatch, then asks NoteViewModel to load the note that the route names. Each
 * initialized state comes back through render, which passes it to every section. One-off results
 * arrive through processEvents. The fragment owns the two text fields: it reads them whenever it
 * dispatches a save, a create or SaveState, and fills them from the state only when the view is
 * new or the kept text changes. A save finishes when NoteSaved arrives: that handler notifies
 * listeners, refreshes the timeline and pops the router.
 */
package com.galnezo.reminderlist.features.note

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.ViewModelProvider
import app.theme.emptyAsNull
import app.theme.find
import app.theme.fromCharSequence
import app.theme.makeMultilineWithoutEnter
import app.theme.showKeyboard
import app.theme.text
import app.theme.toEditable
import app.theme.toString
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.base.wrap
import com.galnezo.reminderlist.banners.BannerViewController
import com.galnezo.reminderlist.common.banners.BannerEffect
import com.galnezo.reminderlist.core.BaseFragment
import com.galnezo.reminderlist.core.ResultBus
import com.galnezo.reminderlist.core.TransientEvents.TransientEvent
import com.galnezo.reminderlist.features.board.selector.ui.BoardListPicker
import com.galnezo.reminderlist.features.checklist.ChecklistComponent
import com.galnezo.reminderlist.features.checklist.ChecklistViewModel
import com.galnezo.reminderlist.features.checklist.ChecklistViewModelFactory
import com.galnezo.reminderlist.features.purchases.PurchaseValidator
import com.galnezo.reminderlist.features.reminders.datefields.ReminderEvent
import com.galnezo.reminderlist.features.reminders.datefields.ReminderSection
import com.galnezo.reminderlist.features.reminders.datefields.SingleReminderState
import com.galnezo.reminderlist.features.reminders.datefields.TimingKind
import com.galnezo.reminderlist.features.tags.manage.ManageTagsComponent
import com.galnezo.reminderlist.shared.ui.priority.PriorityBinder
import com.galnezo.reminderlist.util.showSnackbar
import com.galnezo.reminderlist.util.showToast
import com.galnezo.reminderlist.util.withDelay
import com.galnezo.reminderlist.widgets.menu.Toolbar2
import com.google.android.material.floatingactionbutton.FloatingActionButton
import kotlinx.coroutines.launch
import org.threeten.bp.ZonedDateTime

/**
 * The note and task editor opened by NoteRoute: an existing note by its id, or a new one from the
 * route's date, type, title and bookmark. Done saves; back saves an edit and asks before dropping
 * a new note; a long press on done saves and starts another.
 */
class NoteFragment : BaseFragment() {

    /**
     * The provider is keyed by this fragment, so each new view gets the same instance back, along
     * with the state and saved text it holds.
     */
    private lateinit var viewModel: NoteViewModel
    private lateinit var checklistViewModel: ChecklistViewModel
    /**
     * Built once in onCreate and shared by the options, reminder and board-list sections of every
     * view.
     */
    private lateinit var featureGuard: PurchaseValidator
    private lateinit var titleInput: EditText
    private lateinit var descriptionInput: EditText
    private lateinit var checklistComponent: ChecklistComponent
    private lateinit var optionsComponent: NoteOptionsComponent
    private lateinit var reminderSection: ReminderSection
    private lateinit var manageTagsComponent: ManageTagsComponent
    private lateinit var boardListComponent: BoardListPicker
    /**
     * Stays null until the first BannerEffect.Show for the current view, so only one banner is
     * created per view.
     */
    private var bannerController: BannerViewController? = null

    /**
     * Set once the text fields are filled for this view, so later states leave typing alone.
     */
    private var editorInitialized = false

    /**
     * The kept text (a template's, or an earlier view's) that the fields were filled from; a
     * template that loads after the first state fills them again.
     */
    private var filledFrom: Pair<String, String>? = null

    /**
     * Null when the screen is not a NoteRoute. In that case no load request is sent and getTitle
     * falls through to the create-task title.
     */
    private val route: NoteRoute? get() = screen as? NoteRoute

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        featureGuard = PurchaseValidator.PurchaseValidatorFactory.create(requireContext())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.note_screen_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both are reset for each new view. The new view's fields start empty and must be filled
        // by the next state, and the old banner belongs to the old view's container.
        editorInitialized = false
        bannerController = null

        view.find<Toolbar2>(R.id.toolbar).apply {
            setTitle(fromCharSequence(getTitle(context)))
            // Toolbar navigation takes the same save path as the back key, with backRequested
            // true.
            setOnNavClick { requestSave(true) }
            setMenuItems(emptyList())
        }

        titleInput = view.find(R.id.title)
        titleInput.makeMultilineWithoutEnter(5)
        descriptionInput = view.find(R.id.description)

        // The checklist view model is scoped to this fragment in the same way.
        viewModel = ViewModelProvider(this, NoteViewModelFactory())[NoteViewModel::class.java]
        checklistViewModel = ViewModelProvider(this, ChecklistViewModelFactory())[ChecklistViewModel::class.java]

        // These two only bind themselves to the view and the view model; no reference to them is
        // kept.
        NoteModeBinder(viewModel, this, view)
        NoteDateTimeSection(viewModel, this, view)
        optionsComponent = NoteOptionsComponent(viewModel, checklistViewModel, this, featureGuard, titleInput, descriptionInput, view)
        // Discard visibility depends on the live text, so every edit to either field refreshes it.
        titleInput.doAfterTextChanged { optionsComponent.refreshDiscardVisibility() }
        descriptionInput.doAfterTextChanged { optionsComponent.refreshDiscardVisibility() }

        reminderSection = ReminderSection(this, featureGuard, view, screen) { action -> viewModel.dispatch(action) }
        manageTagsComponent = ManageTagsComponent(this, view) { action -> viewModel.dispatch(action) }
        boardListComponent = BoardListPicker(this, featureGuard, view.find(R.id.option_board_list_container)) { list ->
            viewModel.dispatch(NoteRequest.UpdateBoardList(list))
        }
        PriorityBinder { state: NoteState -> state.priority }.bind(this, view.find(R.id.option_assign_priority), viewModel)

        checklistComponent = view.find(R.id.checklist_component)
        checklistComponent.attach(this, isPurchasePending = false)
        // A checklist created in the component is recorded on the note through UpdateChecklist, so
        // the note state holds its id for later renders.
        checklistComponent.setOnChecklistCreated { checklist ->
            viewModel.dispatch(NoteRequest.UpdateChecklist(checklist))
        }

        view.find<FloatingActionButton>(R.id.done_cta).apply {
            setOnClickListener { requestSave(false) }
            // A long press creates the note from the current text and checklist. It returns true,
            // which consumes the press so no click follows and no plain save is started.
            // NewNoteCreated then clears the fields.
            setOnLongClickListener {
                viewModel.dispatch(NoteRequest.CreateNewNote(titleInput.text(), descriptionInput.text(), checklistComponent.currentChecklist()))
                true
            }
        }

        // States from before initialization are skipped, so render never sees the default, empty
        // state.
        viewModel.observe(viewLifecycleOwner) { state ->
            if (state.initialized) render(state)
        }
        // The subscription is added before flushEvents runs, so processEvents is already listening
        // when it does.
        addSubscription(viewModel.observeEvents(::processEvents))
        viewModel.flushEvents()

        // Sent on every view creation, including a recreated view. The title comes from the route,
        // else from its extra. Example: a route with title null and extra.title "Milk" loads with
        // title "Milk". A missing extra becomes a default NoteExtras.
        route?.let {
            viewModel.dispatch(
                NoteStateFactory.create(it.noteId, it.body, null, it.timestamp, (it.extra ?: NoteExtras()).copy(title = it.title ?: it.extra?.title))
            )
        }
    }

    /**
     * Every state goes to every section. Only the text fields are guarded, in renderEditor.
     */
    private fun render(state: NoteState) {
        renderEditor(state)

        // An undated note uses the current time as the base for its reminder.
        val baseTime = state.timestamp?.timestamp ?: ZonedDateTime.now()
        // A reminder is offered for tasks only: relative to a set time, on the day of a date, or
        // at a custom time when the task has no date.
        val option = when {
            state.timestamp?.time != null -> TimingKind.RELATIVE
            state.timestamp != null -> TimingKind.ABS_DAY
            else -> TimingKind.CUSTOM
        }
        // The first argument is true only for tasks, which matches the comment above.
        reminderSection.bindState(
            SingleReminderState(state.type == NoteType.TASK, state.reminder, baseTime, state.totalReminders, option)
        )
        manageTagsComponent.render(state.tags)
        boardListComponent.setSelectedName(state.list?.listId)
        // The checklist is loaded by its id under the source "note" on each render.
        checklistComponent.load(state.checklist.checklistId, "note")
    }

    private fun renderEditor(state: NoteState) {
        val kept = state.savedTitle to state.savedDescription
        // Example: the first state fills the fields and sets filledFrom to ("", ""). Later states
        // with the same kept text return here, so typing is left alone. If a template then brings
        // savedTitle "Shop", the pair differs and the fields are filled again.
        if (editorInitialized && kept == filledFrom) return
        editorInitialized = true
        filledFrom = kept
        // Text kept from an earlier view wins over the note's own text.
        val title = state.savedTitle.emptyAsNull() ?: state.note.title
        val description = state.savedDescription.emptyAsNull() ?: state.note.description
        titleInput.text = title.toEditable()
        descriptionInput.text = description.toEditable()
        // The cursor is placed at the end of the title.
        titleInput.setSelection(title.length)
        if (state.mode == EditMode.CREATE && title.isEmpty()) {
            // The keyboard is shown only for a new note with an empty title. The 300 ms delay may
            // outlast the view, so isAlive is checked first.
            withDelay(300) { if (isAlive()) titleInput.showKeyboard() }
        }
    }

    /**
     * backRequested is true for back and the toolbar, and false for the done button. The view
     * model replies with NoteSaved, NoteRowSpacer or NoteRowPlaceholder.
     */
    private fun requestSave(backRequested: Boolean) {
        viewModel.dispatch(
            NoteRequest.SaveNote(titleInput.text(), descriptionInput.text(), checklistComponent.currentChecklist(), backRequested)
        )
    }

    private fun processEvents(event: TransientEvent) {
        when (event) {
            is NoteSaved -> {
                // The create flag decides whether listeners hear about a created note or an edited
                // one.
                val result = if (event.create) NoteEvent2.NoteCreated(NoteScreen.NOTE_DETAILS, event.note) else NoteEvent2.NoteEdited(NoteScreen.NOTE_DETAILS, event.note)
                result.notifyNoteUpdated()
                ResultBus.updateTimeline()
                val extra = route?.extra
                // The id is posted under "bookmark_item_created" only when the note came with a
                // bookmark and the route asked for that result.
                if (event.bookmark != null && extra?.setBookmarkImportedResult == true) {
                    ResultBus.defaultBus().postResult("bookmark_item_created", event.note.id.wrap())
                }
                if (extra?.showToastWhenSaved == true) {
                    requireContext().showToast(R.string.note_saved_message)
                }
                screen?.popRouter()
            }
            is NewNoteCreated -> {
                // event.old is the note that was just stored before the editor was reset for the
                // next one.
                NoteEvent2.NoteCreated(NoteScreen.NOTE_DETAILS, event.old).notifyNoteUpdated()
                ResultBus.updateTimeline()
                // The state was reset before this event, so the fields are cleared from it now.
                editorInitialized = false
                // The current state is read directly rather than waiting for the observer.
                // Clearing editorInitialized makes renderEditor fill the fields from it.
                viewModel.getStateLiveData().value?.let(::renderEditor)
            }
            is ShowSnackbar -> view?.showSnackbar(event.message.toString(requireContext()))
            is NoteDeleted -> ResultBus.updateTimeline()
            // Leaving without a save: nothing to save, or an empty note.
            is NoteRowSpacer -> screen?.popRouter()
            // The save did not go through.
            is NoteRowPlaceholder -> view?.showSnackbar(R.string.note_save_failed_message)
            // The note to open is not stored. The lookup can answer inside onViewCreated, within
            // the router's transaction that shows this screen, so the pop waits until that is done.
            is NoteRowHeader -> {
                requireContext().showToast(R.string.note_not_found_message)
                launch { screen?.popRouter() }
            }
            is BannerEffect.Show -> if (bannerController == null) {
                view?.let { bannerController = BannerViewController(event.category, this, it.find(R.id.banner_container)) }
            }
            is ReminderEvent -> reminderSection.handleEvent(event)
        }
    }

    override fun onBackPressed(): Boolean {
        // Back only requests the save. The screen is popped later, by NoteSaved or NoteRowSpacer.
        requestSave(true)
        return false
    }

    override fun onDestroyView() {
        // titleInput is set only in onViewCreated, and this check skips the work when view
        // creation did not get that far. SaveState keeps the typed text, which renderEditor
        // prefers over the note's own text when the next view is filled.
        if (::titleInput.isInitialized) {
            viewModel.dispatch(NoteRequest.SaveState(titleInput.text(), descriptionInput.text()))
            checklistComponent.clear()
        }
        super.onDestroyView()
    }

    override fun getTitle(context: Context): String {
        val route = route
        // An existing note gets the edit title, a new note of type LOG gets the create-note title,
        // and anything else, including a missing route, gets the create-task title.
        return context.getString(
            when {
                route?.noteId != null -> R.string.note_edit_screen_title
                route?.extra?.type == NoteType.LOG -> R.string.note_create_note_screen_title
                else -> R.string.note_create_task_screen_title
            }
        )
    }

    /**
     * Chosen the same way as the title: an existing note id means the details screen.
     */
    override fun screenName(): String = if (route?.noteId != null) "note details" else "create note"
}
