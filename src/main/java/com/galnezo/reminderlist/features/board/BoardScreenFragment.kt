/*
 * Builds the board's controllers in onViewCreated, sends every user action to BoardViewModel as a
 * ListAction, and redraws from each initialized state it emits, keeping the last one in lastState
 * for the callbacks that run later. One-off events (a snackbar with an optional undo, closing)
 * come through processEvent. Reordering keeps a local copy of the shown items that a drag edits
 * row by row, and render leaves that copy alone while a drag holds an item. Multi-select runs
 * through SelectionHelper and BulkSelectionController, which hide the list strip, swap the toolbar
 * and send bulk actions for the selected items.
 */
package com.galnezo.reminderlist.features.board

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDialog
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.theme.DeviceUtils
import app.theme.fromResource
import app.theme.show
import app.theme.toString
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.common.ui.priority.PriorityDialogs
import com.galnezo.reminderlist.core.BaseFragment
import com.galnezo.reminderlist.core.TransientEvents.TransientEvent
import com.galnezo.reminderlist.core.db.entity.MiniTag
import com.galnezo.reminderlist.data.settings.AppSettings
import com.galnezo.reminderlist.features.board.action.BoardBulkAction
import com.galnezo.reminderlist.features.board.action.BoardListController
import com.galnezo.reminderlist.features.board.action.DraftDeprecationNotice
import com.galnezo.reminderlist.features.board.action.EmptyStateController
import com.galnezo.reminderlist.features.board.action.ListDetailsSheet
import com.galnezo.reminderlist.features.board.widget.BoardListsView
import com.galnezo.reminderlist.features.board.widget.ProgressHeaderView
import com.galnezo.reminderlist.features.note.Note
import com.galnezo.reminderlist.features.note.Note2
import com.galnezo.reminderlist.features.note.NoteRoute
import com.galnezo.reminderlist.features.note.NoteStatus
import com.galnezo.reminderlist.features.note.list.BulkActionUIHelper
import com.galnezo.reminderlist.features.note.list.ReschedulePanel
import com.galnezo.reminderlist.features.note.unplanned.BoardCompletedTasksScreen
import com.galnezo.reminderlist.features.tags.detail.TagDetailPath
import com.galnezo.reminderlist.features.purchases.AddOnDialog
import com.galnezo.reminderlist.features.purchases.FreeTrialController
import com.galnezo.reminderlist.features.purchases.PurchaseScreenFactory
import com.galnezo.reminderlist.features.purchases.PurchaseValidator
import com.galnezo.reminderlist.features.user.onboarding.OnboardingHelper
import com.galnezo.reminderlist.features.user.prefs.AnalyticsTracker
import com.galnezo.reminderlist.util.SnackbarAction
import com.galnezo.reminderlist.util.showSnackbar
import com.galnezo.reminderlist.widgets.drag.DragCallback
import com.galnezo.reminderlist.widgets.infosheet.OptionsBottomSheet
import com.galnezo.reminderlist.widgets.menu.Toolbar2
import com.galnezo.reminderlist.widgets.menu.ToolbarItem
import com.galnezo.reminderlist.widgets.selection.BulkSelectionController
import com.galnezo.reminderlist.widgets.selection.SelectionAction
import com.galnezo.reminderlist.widgets.selection.SelectionHelper

/**
 * The board (root "board"): the strip of list names, the shown list's items (or, in show-all
 * mode, every list with its progress) and the empty states. [BoardListScreenKey.boardId] opens
 * that list.
 */
class BoardScreenFragment : BaseFragment(), BoardListener {

    /**
     * Fragment-scoped, made by BoardViewModelFactory; readable from outside but set only here.
     */
    lateinit var viewModel: BoardViewModel
        private set
    private lateinit var toolbar: Toolbar2
    private lateinit var listsView: BoardListsView
    private lateinit var listController: BoardListController
    private lateinit var freeTrial: FreeTrialController
    private lateinit var emptyState: EmptyStateController
    private lateinit var progressHeader: ProgressHeaderView
    private lateinit var draftsView: RecyclerView
    private lateinit var draftsAdapter: BoardDraftsAdapter
    private lateinit var draftTouchHelper: ItemTouchHelper
    private lateinit var selectionHelper: SelectionHelper
    private lateinit var bulkSelection: BulkSelectionController
    private lateinit var bulkActions: BulkActionUIHelper
    /**
     * Null until the first initialized state renders, so the empty-state CTA, the progress header,
     * selectList and the bulk actions do nothing, or use empty lists, before then.
     */
    private var lastState: BoardState? = null
    /**
     * Set by the selection listener; while true, drags and the long-press sheet are blocked and
     * back ends the selection.
     */
    private var selectionActive = false

    /** The shown list's pending items in the order of their rows; a drag moves them here first. */
    private var shownDrafts: MutableList<Note2> = mutableListOf()

    /** The item a drag holds, and whether the drag has moved it. */
    private var heldDraft: Note2? = null
    /**
     * Reset whenever a drag starts; set by the first accepted move, it decides whether release
     * saves an order or opens the actions.
     */
    private var heldDraftMoved = false

    /**
     * Built with the fragment, but its callbacks reach viewModel only when invoked, after
     * onViewCreated has assigned it.
     */
    private val listDetailsSheet = ListDetailsSheet(
        onAction = { list, action, dialog -> onListAction(list, action, dialog) },
        onUpdate = { id, name, color, dialog ->
            dialog.dismiss()
            viewModel.dispatch(ListAction.UpdateList(id, name, color))
        },
        onSortList = { id, mode -> viewModel.dispatch(ListAction.UpdateSortMode(id, mode)) },
    )

    override fun screenName(): String = "board"

    override fun getTitle(context: Context): String = context.getString(R.string.board_list_screen_name)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.board_screen_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(this, BoardViewModelFactory())[BoardViewModel::class.java]
        val context = requireContext()
        toolbar = view.findViewById(R.id.toolbar)
        // Only the "more" item is handled; any other key does nothing.
        toolbar.setOnMenuItemClick { item, _ -> if (item.key == "more") requireContext().showBoardSettings() }
        // The bulk bar calls this again to restore the title, the empty nav icon and the menu when
        // a selection ends.
        resetToolbar()
        listsView = BoardListsView(
            requireContext(), view.findViewById(R.id.board_lists), viewModel::dispatch,
            onAddNew = ::showCreateList,
            showDetails = { listDetailsSheet.showDetails(requireContext(), it) },
        )
        // Show-all mode: every list with its progress, archived ones last, and the free quota.
        freeTrial = FreeTrialController(
            PurchaseValidator.PurchaseValidatorFactory.create(context), AppSettings(context), AddOnDialog.ORGANIZER
        ).also { it.checkFeatureGuard() }
        listController = BoardListController(context, view.findViewById(R.id.all_lists), screen, viewModel::dispatch)
        // With no current list, the archive CTA does nothing.
        emptyState = EmptyStateController(view.findViewById(R.id.empty_container)) { cta ->
            when (cta) {
                EmptyStateController.CtaAction.CREATE_LIST -> showCreateList()
                EmptyStateController.CtaAction.SELECT_LIST -> selectList()
                EmptyStateController.CtaAction.ARCHIVE_LIST -> lastState?.currentList()?.let { list ->
                    requireContext().showArchiveListInformation(list, false) {
                        viewModel.dispatch(ListAction.ArchiveList(it))
                    }
                }
            }
        }
        // The header opens the completed tasks of the list shown.
        progressHeader = ProgressHeaderView(view.findViewById(R.id.progress_header)) {
            lastState?.currentList()?.let { screen?.push(BoardCompletedTasksScreen(it.id, it.title)) }
        }
        draftsView = view.findViewById(R.id.drafts)
        draftsAdapter = BoardDraftsAdapter(context, this)
        draftsView.layoutManager = LinearLayoutManager(context)
        draftsView.adapter = draftsAdapter
        // The callback is given whether the device supports dragging; it calls moveDraftRow on
        // each step and onDraftDragEnded on release.
        draftTouchHelper = ItemTouchHelper(
            DragCallback(DeviceUtils.supportsDrag(context), ::moveDraftRow, ::onDraftDragEnded)
        )
        draftTouchHelper.attachToRecyclerView(draftsView)
        // Must follow the adapter setup, since SelectionHelper takes draftsView and draftsAdapter.
        setupSelection(view)
        // States not yet initialized are skipped, so lastState and the views keep the last
        // initialized state.
        viewModel.observe(viewLifecycleOwner) { state ->
            if (state.initialized) render(state)
        }
        addSubscription(viewModel.observeEvents(::processEvent))
        // Dispatched after both observers are attached; the board id is null when the screen isn't
        // a BoardListScreenKey.
        viewModel.dispatch(ListAction.Initialize((screen as? BoardListScreenKey)?.boardId))
        // A new user meets the board's onboarding on the first visit; a user from before the
        // drafts became list items is told so until the notice is dismissed.
        if (!OnboardingHelper(AnalyticsTracker.instance).showBoardOnboarding(this, viewModel::dispatch)) {
            DraftDeprecationNotice.showDeprecationNotice(context)
        }
    }

    private fun resetToolbar() {
        toolbar.setTitle(fromResource(R.string.board_list_screen_name))
        // No nav icon and a nav click that does nothing, the toolbar's resting state.
        toolbar.setNavIcon(0)
        toolbar.setOnNavClick {}
        toolbar.setMenuItems(listOf(ToolbarItem.more()))
    }

    /**
     * Multi-select of the shown list's items (started from the list's sheet): the selected items
     * are moved, given a priority or a date, or marked done together.
     */
    private fun setupSelection(view: View) {
        // Cleared because a recreated view starts with no selection.
        selectionActive = false
        selectionHelper = SelectionHelper("board", draftsView, draftsAdapter).also {
            // Each change passes the active flag and the selected ids; the count drives the bulk
            // bar.
            addSubscription(it.addListener { active, ids ->
                selectionActive = active
                bulkSelection.setSelectionState(ids.size, active)
            })
        }
        // Every bulk action clears the selection right after it is dispatched.
        bulkActions = BulkActionUIHelper(
            this,
            boardListProvider = { lastState?.activeLists },
            dispatch = { viewModel.dispatch(it); selectionHelper.clear() },
        )
        // Select-all takes the rows as currently shown; an action maps the selected ids to items
        // in lastState, dropping ids it no longer finds.
        bulkSelection = BulkSelectionController(
            requireContext(),
            root = view,
            bulkOptionsContainer = view.findViewById(R.id.bulk_options_container),
            viewsToHide = listOf(view.findViewById(R.id.board_lists)),
            toolbar = toolbar,
            resetToolbar = ::resetToolbar,
            onBackNav = { selectionHelper.clear() },
            onSelectAll = { shownDrafts.forEach { selectionHelper.select(it.id) } },
            onAction = { action ->
                bulkActions.handleAction(action, selectionHelper.getSelection().mapNotNull { lastState?.findDraft(it) })
            },
        )
        bulkSelection.setActions(
            listOf(
                SelectionAction.MOVE_BOARD, SelectionAction.CHANGE_PRIORITY,
                SelectionAction.CHANGE_DATE, SelectionAction.MARK_AS_DONE,
            )
        )
    }

    override fun onBackPressed(): Boolean {
        // While selecting, back ends the selection.
        if (selectionActive && ::selectionHelper.isInitialized) {
            selectionHelper.clear()
            return false
        }
        return super.onBackPressed()
    }

    private fun render(state: BoardState) {
        // Stored first so callbacks fired while the views render already see this state.
        lastState = state
        listsView.render(state)
        emptyState.render(state)
        listController.render(state, freeTrial)
        // The list shown lists its pending items; its completed ones open from the progress header.
        val current = state.currentList()
        // The items list shows only with a current list outside show-all mode; the progress header
        // below uses the same test.
        draftsView.show(current != null && !state.showAllMode)
        // The rows of a drag in progress stay as the drag has moved them.
        if (heldDraft == null) {
            shownDrafts = state.pendingDrafts.toMutableList()
            draftsAdapter.updateDrafts(shownDrafts)
        }
        if (state.currentList() != null && !state.showAllMode) progressHeader.render(state.progress)
        else progressHeader.hide()
    }

    /** A row opens its item. */
    override fun onNoteClick(item: Note) {
        screen?.push(NoteRoute(noteId = item.id))
    }

    override fun onTagClick(tag: MiniTag) {
        screen?.push(TagDetailPath(tag.id))
    }

    override fun toggleStatus(item: Note) {
        // DONE goes back to PENDING; any other status becomes DONE.
        val status = if (item.taskStatus == NoteStatus.DONE) NoteStatus.PENDING else NoteStatus.DONE
        viewModel.dispatch(ListAction.UpdateDraftStatus(item, status, "board", false))
    }

    /**
     * A long press on a row of a list in manual order picks the row up to be dragged to another
     * place; in a list sorted otherwise it opens the item's actions.
     */
    override fun onDragStart(holder: RecyclerView.ViewHolder) {
        // No drag and no actions sheet while selecting.
        if (selectionActive) return
        // A holder without a valid adapter position (NO_POSITION is -1) gives null here and the
        // press is ignored.
        val draft = shownDrafts.getOrNull(holder.bindingAdapterPosition) ?: return
        // Only MANUAL order allows dragging; any other order, or no current list, opens the
        // actions sheet.
        if (lastState?.currentList()?.sortMode == ListSortOrder.MANUAL) {
            heldDraft = draft
            heldDraftMoved = false
            draftTouchHelper.startDrag(holder)
        } else {
            onNoteLongClick(draft)
        }
    }

    private fun moveDraftRow(from: Int, to: Int): Boolean {
        // An out-of-range position rejects the step and leaves the rows untouched.
        if (from !in shownDrafts.indices || to !in shownDrafts.indices) return false
        // Remove then insert: [A, B, C] with from 0 and to 2 gives [B, C] and then [B, C, A].
        shownDrafts.add(to, shownDrafts.removeAt(from))
        heldDraftMoved = true
        // The adapter takes the new order; the held row moves to its new place.
        draftsAdapter.updateDraftsInRange(shownDrafts, from, 0)
        draftsAdapter.notifyItemMoved(from, to)
        return true
    }

    /**
     * A drag that moved its item stores the list's new manual order; one that was let go where it
     * started opens the item's actions.
     */
    private fun onDraftDragEnded() {
        // A release with no held item is ignored.
        val draft = heldDraft ?: return
        // Cleared before dispatching, so the state produced by the new order renders again.
        heldDraft = null
        // Sends a copy of the whole list in its new order; a press released without moving opens
        // the same sheet as a long click.
        if (heldDraftMoved) viewModel.dispatch(ListAction.UpdateDraftOrder(shownDrafts.toList()))
        else onNoteLongClick(draft)
    }

    /**
     * The actions on one item: move it to another list (or out of lists), set its priority, plan
     * it on a date, or mark it done.
     */
    override fun onNoteLongClick(item: Note) {
        val context = requireContext()
        // Each option's id is the action's ordinal, and the sheet's callback turns it back with
        // values()[id], so both rely on the enum order.
        val options = listOf(
            BoardItemAction.MOVE_LIST to R.string.move_to_board_cta,
            BoardItemAction.PRIORITY to R.string.draft_priority_cta,
            BoardItemAction.RESCHEDULE to R.string.cta_reschedule,
            BoardItemAction.MARK_AS_DONE to R.string.note_mark_as_done_cta,
        ).map { (action, title) -> OptionsBottomSheet.Option(action.ordinal, context.getString(title)) }
        OptionsBottomSheet.showBottomSheet(context, item.displayTitle, options) { option ->
            onItemAction(item, BoardItemAction.values()[option.id])
        }
    }

    private fun onItemAction(draft: Note, action: BoardItemAction) {
        // The action's value goes along with every dispatch below as its source.
        val source = action.value
        when (action) {
            BoardItemAction.MOVE_LIST -> requireContext().showBoardListSelectorOptions(
                lists = lastState?.activeLists.orEmpty(), selectedId = draft.list?.listId,
            ) { list -> viewModel.dispatch(ListAction.MoveDraft(draft, list, source)) }
            BoardItemAction.PRIORITY -> PriorityDialogs.showPriorityPicker(requireContext(), draft.priority) {
                viewModel.dispatch(ListAction.UpdatePriority(draft, it, source))
            }
            // The picker opens at the item's current date and time, both null when it has none.
            BoardItemAction.RESCHEDULE -> ReschedulePanel.show(this, draft.timestamp?.date, draft.timestamp?.time) { date, time ->
                viewModel.dispatch(ListAction.UpdateTime(draft, date, time, source))
            }
            // Unlike toggleStatus, this always sets DONE, even for an item already done.
            BoardItemAction.MARK_AS_DONE ->
                viewModel.dispatch(ListAction.UpdateDraftStatus(draft, NoteStatus.DONE, source, false))
        }
    }

    private fun processEvent(event: TransientEvent) {
        when (event) {
            // An undo is held by the snackbar until it is tapped.
            is BoardEvent.ShowSnackbar -> view?.showSnackbar(
                event.message.toString(requireContext()),
                action = event.undo?.let { SnackbarAction(fromResource(R.string.generic_undo), MoveDraftAction(it, this)) },
            )
            is BoardEvent.Closed -> screen?.popRouter()
        }
    }

    private fun selectList() {
        // Needs a rendered state, and allows no removal; a null choice is ignored.
        val state = lastState ?: return
        requireContext().showBoardListSelectorOptions(
            lists = state.activeLists, allowRemove = false, selectedId = state.currentListId,
        ) { list -> list?.let { viewModel.dispatch(ListAction.SelectList(it, "empty_state")) } }
    }

    /**
     * Creating a list passes the organizer check first (OrganizerGuard, counting every list); a
     * denied check shows the sheet's add-on prompt instead of the form.
     */
    private fun showCreateList() {
        // A new validator per call, shared by the add-on button and the access check below.
        val featureGuard = PurchaseValidator.PurchaseValidatorFactory.create(requireContext())
        val sheets = BoardSheets(
            requireContext(),
            onCreate = { name, color, sheet ->
                // Blank names are ignored and leave the sheet open.
                if (name.isNotBlank()) {
                    sheet.dismiss()
                    viewModel.dispatch(ListAction.CreateList(name, color))
                }
            },
            onAddOn = { sheet ->
                featureGuard.validateFlow(
                    requireView(),
                    AddOnDialog.ORGANIZER,
                    enabled = {},
                    loading = {
                        sheet.dismiss()
                        screen?.push(PurchaseScreenFactory.createAddOnScreen(AddOnDialog.ORGANIZER))
                    }
                )
            }
        )
        // Counts every list in the state, archived ones included; before the first state the count
        // is empty.
        OrganizerGuard.guardOrganizerAccess(featureGuard, lastState?.lists?.values.orEmpty()) { allowed ->
            sheets.showCreateList(!allowed)
        }
    }

    private fun onListAction(list: BoardList2, action: BoardBulkAction, dialog: AppCompatDialog) {
        val context = requireContext()
        when (action) {
            // The confirmation's choice whether to delete the list's items goes with the delete.
            BoardBulkAction.DELETE -> context.showBoardListDeleteConfirmation(false) { deleteItems ->
                dialog.dismiss()
                viewModel.dispatch(ListAction.DeleteList(list.id, deleteItems))
            }
            BoardBulkAction.ARCHIVE -> context.showArchiveListInformation(list, false) {
                dialog.dismiss()
                viewModel.dispatch(ListAction.ArchiveList(it))
            }
            BoardBulkAction.UNARCHIVE -> {
                dialog.dismiss()
                viewModel.dispatch(ListAction.UnarchiveList(list))
            }
            // The source list is left out of the targets; a null choice is sent as a null target
            // id.
            BoardBulkAction.MOVE_ALL -> context.showBoardListSelectorOptions(
                lists = lastState?.activeLists.orEmpty().filter { it.id != list.id },
            ) { target ->
                dialog.dismiss()
                viewModel.dispatch(ListAction.MoveAll(list.id, target?.id, false))
            }
            BoardBulkAction.SELECT_MULTIPLE -> {
                dialog.dismiss()
                // Switches to the list only when it isn't already the one shown outside show-all
                // mode, then starts the selection.
                if (lastState?.currentListId != list.id || lastState?.showAllMode == true) {
                    viewModel.dispatch(ListAction.SelectList(list, "select_multiple"))
                }
                selectionHelper.startSelection()
            }
        }
    }
}
