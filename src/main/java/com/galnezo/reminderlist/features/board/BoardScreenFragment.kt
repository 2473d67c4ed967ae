package com.galnezo.reminderlist.features.board

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDialog
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.theme.fromResource
import app.theme.show
import app.theme.toString
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.BaseFragment
import com.galnezo.reminderlist.core.TransientEvents.TransientEvent
import com.galnezo.reminderlist.core.db.entity.MiniTag
import com.galnezo.reminderlist.features.board.action.BoardBulkAction
import com.galnezo.reminderlist.features.board.action.EmptyStateController
import com.galnezo.reminderlist.features.board.action.ListDetailsSheet
import com.galnezo.reminderlist.features.board.widget.BoardListsView
import com.galnezo.reminderlist.features.board.widget.ProgressHeaderView
import com.galnezo.reminderlist.features.note.NoteRoute
import com.galnezo.reminderlist.features.note.NoteStatus
import com.galnezo.reminderlist.features.note.list.ListTask
import com.galnezo.reminderlist.features.note.list.NotesAdapter
import com.galnezo.reminderlist.features.note.list.TagListener
import com.galnezo.reminderlist.features.note.list.TitleEditor
import com.galnezo.reminderlist.features.note.list.toListTasks
import com.galnezo.reminderlist.features.note.unplanned.BoardCompletedTasksScreen
import com.galnezo.reminderlist.features.tags.detail.TagDetailPath
import com.galnezo.reminderlist.features.purchases.AddOnDialog
import com.galnezo.reminderlist.features.purchases.PurchaseScreenFactory
import com.galnezo.reminderlist.features.purchases.PurchaseValidator
import com.galnezo.reminderlist.util.showSnackbar
import com.galnezo.reminderlist.widgets.menu.Toolbar2
import com.galnezo.reminderlist.widgets.menu.ToolbarItem

/**
 * The board (root "board"): the strip of list names, the selected list's state and the empty
 * states. [BoardListScreenKey.boardId] opens that list.
 */
class BoardScreenFragment : BaseFragment() {

    lateinit var viewModel: BoardViewModel
        private set
    private lateinit var listsView: BoardListsView
    private lateinit var emptyState: EmptyStateController
    private lateinit var progressHeader: ProgressHeaderView
    private lateinit var draftsView: RecyclerView
    private lateinit var draftsAdapter: NotesAdapter
    private var lastState: BoardState? = null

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
        view.findViewById<Toolbar2>(R.id.toolbar).apply {
            setTitle(fromResource(R.string.board_list_screen_name))
            setMenuItems(listOf(ToolbarItem.more()))
            setOnMenuItemClick { item, _ -> if (item.key == "more") requireContext().showBoardSettings() }
        }
        listsView = BoardListsView(
            requireContext(), view.findViewById(R.id.board_lists), viewModel::dispatch,
            onAddNew = ::showCreateList,
            showDetails = { listDetailsSheet.showDetails(requireContext(), it) },
        )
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
        draftsAdapter = NotesAdapter(draftListener, unselectableRows).also { it.setHasStableIds(true) }
        draftsView.layoutManager = LinearLayoutManager(requireContext())
        draftsView.adapter = draftsAdapter
        NotesAdapter.attach(draftsView)
        viewModel.observe(viewLifecycleOwner) { state ->
            if (state.initialized) render(state)
        }
        addSubscription(viewModel.observeEvents(::processEvent))
        viewModel.dispatch(ListAction.Initialize((screen as? BoardListScreenKey)?.boardId))
    }

    private fun render(state: BoardState) {
        lastState = state
        listsView.render(state)
        emptyState.render(state)
        // The list shown lists its pending items; its completed ones open from the progress header.
        val current = state.currentList()
        draftsView.show(current != null && !state.showAllMode)
        draftsAdapter.setItems(state.pendingDrafts.toListTasks(state.lists.mapValues { it.value.toBoardListName() }))
        if (state.currentList() != null && !state.showAllMode) progressHeader.render(state.progress)
        else progressHeader.hide()
    }

    /**
     * A row opens its item, its check marks the task done (or pending again) and its tags open the
     * tag's page.
     */
    private val draftListener = object : TagListener {
        override fun onTagSelected(tag: MiniTag) {
            screen?.push(TagDetailPath(tag.id))
        }

        override fun toggleTaskStatus(listTask: ListTask) {
            val draft = lastState?.findDraft(listTask.id) ?: return
            val status = if (draft.taskStatus == NoteStatus.DONE) NoteStatus.PENDING else NoteStatus.DONE
            viewModel.dispatch(ListAction.UpdateDraftStatus(draft, status, "board", false))
        }

        override fun onSortReset(listTask: ListTask) {
            screen?.push(NoteRoute(noteId = listTask.id))
        }
    }

    /**
     * Board rows are not selected in bulk, so a long press starts no selection.
     */
    private val unselectableRows = object : TitleEditor {
        override fun isEditable(): Boolean = false

        override fun setTitle(id: String) {}
    }

    private fun processEvent(event: TransientEvent) {
        when (event) {
            is BoardEvent.ShowSnackbar -> view?.showSnackbar(event.message.toString(requireContext()))
            is BoardEvent.Closed -> screen?.popRouter()
        }
    }

    private fun selectList() {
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
        OrganizerGuard.guardOrganizerAccess(featureGuard, lastState?.lists?.values.orEmpty()) { allowed ->
            sheets.showCreateList(!allowed)
        }
    }

    private fun onListAction(list: BoardList2, action: BoardBulkAction, dialog: AppCompatDialog) {
        val context = requireContext()
        when (action) {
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
            BoardBulkAction.MOVE_ALL -> context.showBoardListSelectorOptions(
                lists = lastState?.activeLists.orEmpty().filter { it.id != list.id },
            ) { target ->
                dialog.dismiss()
                viewModel.dispatch(ListAction.MoveAll(list.id, target?.id, false))
            }
            BoardBulkAction.SELECT_MULTIPLE -> dialog.dismiss()
        }
    }
}
