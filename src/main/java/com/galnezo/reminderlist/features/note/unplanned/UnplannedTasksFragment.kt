/*
 * Shows one list of notes or tasks, such as unplanned notes, unplanned tasks, overdue tasks or a
 * board list's completed tasks. The kind is read from the hosting screen's arguments.
 * onViewCreated builds the views, the adapter, multi-selection and two swipe helpers, then creates
 * the view model and dispatches Initialize. Each initialized state from the view model goes
 * through render, which builds display rows once off the main thread, caches them on the state and
 * hands them to showTasks. User input from swipes, the FAB, the options sheet and bulk actions
 * becomes UnplannedAction dispatches, and one-off effects come back through processEvents. The
 * last rendered state is kept so that actions on a single id can find their item, and the
 * selection is saved when the view is destroyed and restored on the next showTasks.
 */
package com.galnezo.reminderlist.features.note.unplanned

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.BaseFragment
import com.galnezo.reminderlist.core.TransientEvents.TransientEvent
import com.galnezo.reminderlist.core.db.entity.MiniTag
import com.galnezo.reminderlist.features.board.showBoardListSelectorOptions
import com.galnezo.reminderlist.features.note.NoteExtras
import com.galnezo.reminderlist.features.note.NoteRoute
import com.galnezo.reminderlist.features.note.NoteType
import com.galnezo.reminderlist.features.note.list.BulkActionUIHelper
import com.galnezo.reminderlist.features.note.list.Labeled
import com.galnezo.reminderlist.features.note.list.ListTask
import com.galnezo.reminderlist.features.note.list.NoteAddedNotifier
import com.galnezo.reminderlist.features.note.list.NoteSelectionProvider
import com.galnezo.reminderlist.features.note.list.NotesAdapter
import com.galnezo.reminderlist.features.note.list.ReschedulePanel
import com.galnezo.reminderlist.features.note.list.RescheduleSwipeCallback
import com.galnezo.reminderlist.features.note.list.TagListener
import com.galnezo.reminderlist.features.note.list.TitleEditor
import com.galnezo.reminderlist.features.note.list.isCompleted
import com.galnezo.reminderlist.features.tags.detail.TagDetailPath
import com.galnezo.reminderlist.features.user.onboarding.OnboardingHelper
import com.galnezo.reminderlist.features.user.prefs.AnalyticsTracker
import com.galnezo.reminderlist.util.addDivider
import com.galnezo.reminderlist.util.exhaustive
import com.galnezo.reminderlist.util.getLocale
import com.galnezo.reminderlist.util.logDebug
import com.galnezo.reminderlist.util.onMain
import com.galnezo.reminderlist.util.runIo
import com.galnezo.reminderlist.util.runMain
import com.galnezo.reminderlist.util.showSnackbar
import com.galnezo.reminderlist.util.SnackbarAction
import com.galnezo.reminderlist.util.withDelay
import com.galnezo.reminderlist.widgets.EmptyPageView
import com.galnezo.reminderlist.widgets.infosheet.OptionsBottomSheet
import com.galnezo.reminderlist.widgets.menu.ToolbarItem
import com.galnezo.reminderlist.widgets.menu.Toolbar2
import com.galnezo.reminderlist.widgets.selection.BulkSelectionController
import com.galnezo.reminderlist.widgets.selection.SelectionAction
import com.galnezo.reminderlist.widgets.selection.SelectionHelper
import com.galnezo.reminderlist.widgets.topsheet.TopSheetFactory
import app.theme.DeviceUtils
import app.theme.find
import app.theme.fromCharSequence
import app.theme.fromResource
import app.theme.show
import app.theme.toString
import kotlinx.coroutines.launch

class UnplannedTasksFragment : BaseFragment() {

    private lateinit var viewModel: UnplannedTasksViewModel
    private lateinit var adapter: NotesAdapter

    private lateinit var recyclerView: RecyclerView
    private lateinit var toolbar: Toolbar2

    private lateinit var startSwipeHelper: RescheduleSwipeCallback
    private lateinit var endSwipeHelper: RescheduleSwipeCallback

    private lateinit var completedTasksFilterContainer: View
    private lateinit var emptyPageView: EmptyPageView
    private lateinit var fab: FloatingActionButton

    private lateinit var bulkSelectionUi: BulkSelectionController
    private lateinit var bulkActionUiHelper: BulkActionUIHelper

    private lateinit var selectionHelper: SelectionHelper
    /**
     * Filled by onSaveState when the view is torn down, then applied and cleared by the first
     * showTasks after the view is rebuilt, so a saved selection is restored only once and only
     * after rows are in the adapter.
     */
    private var savedSelectionState: Bundle? = null
    /**
     * Mirrors the last isActive value from the selection listener. onBackPressed and the options
     * sheet read it instead of querying the helper.
     */
    private var selectionActive = false

    private lateinit var onboardingHelper: OnboardingHelper

    /**
     * Last state handed to render. It stays null until the first initialized state arrives, so the
     * options menu and the by-id swipe handlers do nothing before then.
     */
    private var state: UnplannedTasksState? = null
    /**
     * Source type the swipe helpers were last configured for. It is reset in onViewCreated so the
     * freshly created helpers always get their actions on the first render.
     */
    private var lastListType: UnplannedSource? = null

    /**
     * Stays UNSUPPORTED until onViewCreated reads the screen; the selection helper's key is taken
     * from its name.
     */
    private var screenType = UnplannedKind.UNSUPPORTED

    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.unplanned_tasks_screen, parent, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val screen = screen
        // Any host that is not an UnplannedScreen falls back to UNSUPPORTED with no params, which
        // leaves the FAB click with nothing to do.
        val (type, screenParams) = if (screen is UnplannedScreen) {
            screen.type to screen.arguments
        } else {
            UnplannedKind.UNSUPPORTED to emptyMap()
        }
        screenType = type

        onboardingHelper = OnboardingHelper(AnalyticsTracker.instance)

        toolbar = view.find(R.id.toolbar)
        toolbar.setOnMenuItemClick { item, itemView -> onOptionSelected(item.key, itemView) }
        updateToolbarTitle()
        val context = requireContext()
        val actionsContainer = view.find<ViewGroup>(R.id.bulk_options_container)
        // Views the bulk selection controller hides while selection mode is on; here only the FAB.
        val ctaToHide = listOf(
            view.findViewById<View>(R.id.fab)
        )

        // Back in selection mode clears the selection, select-all asks the helper to refresh, and
        // any bulk action is routed through applySelectionAction. resetToolbar restores the normal
        // title and menu.
        bulkSelectionUi = BulkSelectionController(
            context,
            root = view,
            bulkOptionsContainer = actionsContainer,
            viewsToHide = ctaToHide,
            toolbar = toolbar,
            resetToolbar = { updateToolbarTitle() },
            onBackNav = {
                selectionHelper.clear()
            },
            onSelectAll = {
                selectionHelper.refresh()
            },
            onAction = { applySelectionAction(it) }
        )

        // Every bulk action dispatched through this helper also clears the selection right after
        // it reaches the view model.
        bulkActionUiHelper = BulkActionUIHelper(
            this,
            boardListProvider = { viewModel.getBoardLists() },
            dispatch = { viewModel.dispatch(it); clearSelection() }
        )

        recyclerView = view.find(R.id.recyclerview)

        // Tablets get a two-column staggered grid with no divider; other devices get a
        // single-column list with a divider.
        if (DeviceUtils.isTablet(context)) {
            recyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        } else {
            recyclerView.layoutManager = LinearLayoutManager(requireContext())
            recyclerView.addDivider(1)
        }

        val listener = object : TagListener {
            override fun onTagSelected(tag: MiniTag) {
                screen?.push(TagDetailPath(tag.id))
            }

            // The toggle is always dispatched. The completion onboarding is queued via
            // withDelay(30) only when the task was not completed before the toggle, that is, when
            // this tap completes it.
            override fun toggleTaskStatus(task: ListTask) {
                viewModel.dispatch(UnplannedAction.ToggleTaskStatus(task.id, false))

                if (!task.isCompleted) {
                    withDelay(30) {
                        onboardingHelper.showTaskCompletedOnboardingFlow(this@UnplannedTasksFragment)
                    }
                }
            }

            // Opens the note screen for the row's note id.
            override fun onSortReset(note: ListTask) {
                screen?.push(NoteRoute(noteId = note.id))
            }
        }

        // Both calls go to selectionHelper: editability is true exactly while a selection exists,
        // and setTitle adds the given id to the selection.
        val titleEditor = object : TitleEditor {
            override fun isEditable(): Boolean =
                selectionHelper.hasSelection()

            override fun setTitle(id: String) {
                selectionHelper.select(id)
            }
        }

        // Stable ids must be switched on before the adapter is attached to the RecyclerView,
        // because RecyclerView rejects the change once the adapter has observers.
        adapter = NotesAdapter(listener, titleEditor).also {
            it.setHasStableIds(true)
        }
        selectionActive = false
        recyclerView.adapter = adapter

        // Created after the adapter is attached and keyed by screenType.name. Its listener is
        // registered through addSubscription, so selection changes reach onSelectionChanged for as
        // long as that subscription lives.
        selectionHelper = SelectionHelper(
            screenType.name,
            recyclerView,
            adapter,
            NoteSelectionProvider(adapter)
        ).also {
            addSubscription(it.addListener { isActive, items ->
                onSelectionChanged(isActive, items)
            })
        }

        lastListType = null
        // There is one callback per swipe direction, each on its own ItemTouchHelper. Both report
        // to onSwiped with the action key that updateSwipeActions assigned to that direction.
        startSwipeHelper = RescheduleSwipeCallback(
            context,
            ItemTouchHelper.START,
            ::onSwiped
        )
        endSwipeHelper = RescheduleSwipeCallback(
            context,
            ItemTouchHelper.END,
            ::onSwiped
        )
        ItemTouchHelper(startSwipeHelper).attachToRecyclerView(recyclerView)
        ItemTouchHelper(endSwipeHelper).attachToRecyclerView(recyclerView)

        completedTasksFilterContainer = view.find(R.id.completed_tasks_info_container)
        // Leaving the completed-tasks view first clears any selection, then dispatches
        // ToggleViewMode(false).
        view.find<View>(R.id.completed_tasks_filter_cancel_cta).setOnClickListener {
            clearSelection()
            viewModel.dispatch(UnplannedAction.ToggleViewMode(false))
        }

        emptyPageView = view.find(R.id.empty_page_view)
        fab = view.find(R.id.fab)
        // On the overdue and board-list-completed screens the FAB shows a multi-select icon, and
        // its click starts selection instead of opening a new note.
        if (type == UnplannedKind.OVERDUE_TASKS || type == UnplannedKind.BOARD_LIST_COMPLETED_TASKS) {
            fab.setImageResource(R.drawable.ic_selection_multiple_black_24dp)
        }
        fab.setOnClickListener {
            // For example, UNPLANNED_NOTES opens a new note of type LOG and UNPLANNED_TASKS one of
            // type TASK. exhaustive makes the compiler demand a branch for every UnplannedKind.
            when (type) {
                UnplannedKind.UNPLANNED_NOTES -> screen?.push(
                    NoteRoute(
                        extra = NoteExtras(
                            type = NoteType.LOG
                        )
                    )
                )
                UnplannedKind.UNPLANNED_TASKS -> screen?.push(
                    NoteRoute(
                        extra = NoteExtras(
                            type = NoteType.TASK
                        )
                    )
                )
                UnplannedKind.OVERDUE_TASKS -> {
                    selectionHelper.startSelection()
                }
                UnplannedKind.BOARD_LIST_COMPLETED_TASKS -> {
                    selectionHelper.startSelection()
                }
                UnplannedKind.UNSUPPORTED -> {

                }
            }.exhaustive
        }

        val factory = UnplannedViewModelFactory()

        // The view model is scoped to the fragment, not the view lifecycle, so it outlives view
        // recreation. Initialize is still dispatched on every onViewCreated.
        viewModel = ViewModelProvider(
            this,
            factory
        ).get(UnplannedTasksViewModel::class.java)

        // States that are not yet initialized are skipped, so render never runs on a half-built
        // state.
        viewModel.observe(viewLifecycleOwner) { state: UnplannedTasksState ->
            if (state?.initialized == true) {
                render(state)
            }
        }

        // Dispatched after the observer is registered, so the resulting state is delivered to
        // render.
        viewModel.dispatch(UnplannedAction.Initialize(type, screenParams))

        addSubscription(viewModel.observeEvents(this::processEvents))

        NoteAddedNotifier.observeNotes(this)

        // Seeds the bulk action bar from the current source; each Idle event later refreshes it.
        bulkSelectionUi.setActions(viewModel.currentSource.supportedActions)
    }

    override fun onDestroyView() {
        // The selection is captured before the views go away so showTasks can restore it on the
        // next view.
        onSaveState()
        super.onDestroyView()
    }

    /**
     * Stores a bundle only when the selection helper exists, and returns true in every case.
     */
    fun onSaveState(): Boolean {
        if (::selectionHelper.isInitialized) {
            savedSelectionState = Bundle().also { bundle ->
                selectionHelper.saveState(bundle)
            }
        }
        return true
    }

    override fun onBackPressed(): Boolean {
        // Checks run in order: an active selection is cleared first. Otherwise, once the view
        // model exists, a pending delete is undone. Only before the view model is created does
        // this return true.
        when {
            selectionActive && ::selectionHelper.isInitialized -> {
                selectionHelper.clear()
                return false
            }
            ::viewModel.isInitialized -> {
                viewModel.undoDelete()
                return false
            }
            else -> return true
        }
    }

    private fun render(state: UnplannedTasksState) {
        this.state = state

        val ctx = requireContext()
        val dateLocale = ctx.getLocale()

        val source = viewModel.currentSource

        // Display items are built off the main thread once and cached on the state
        state.displayItems?.let {
            showTasks(source, it)
        } ?: launch {
            runIo {
                val data = source.loadItems(state.items, viewModel.getBoardListMap(), state.sortMode, dateLocale, emptyMap())
                runMain {
                    state.displayItems = data
                    showTasks(source, data)
                }
            }
        }

        // Cheap to call on every render, because it returns early unless the source type changed.
        updateSwipeActions(source)
        // The completed-tasks banner is shown only for a task-list source whose show_completed
        // param is exactly true.
        completedTasksFilterContainer.show(
            source is UnplannedTaskListSource && source.getParam("show_completed") == true
        )
    }

    private fun showTasks(source: NoteSource, data: List<Labeled>) {
        adapter.setItems(data)
        recyclerView.show(data.isNotEmpty())

        // An empty list shows the source's empty state and shows the FAB only if the screen kind
        // is plannable. Any non-empty list always shows the FAB and clears the empty state.
        if (data.isEmpty()) {
            emptyPageView.setState(source.emptyState)
            fab.show(screenType.isPlannable)
        } else {
            fab.show(true)
            emptyPageView.setState(null)
        }

        // Restored after setItems so the saved ids match rows that are present; it is then cleared
        // so later renders keep the user's current selection.
        savedSelectionState?.let {
            selectionHelper.restoreState(it)
        }
        savedSelectionState = null
    }

    private fun onSelectionChanged(isActive: Boolean, items: List<String>) {
        logDebug { "selection: $isActive -- $items" }
        selectionActive = isActive
        bulkSelectionUi.setSelectionState(items.size, isActive)
        // Swiping is turned off on both sides while selecting and turned back on when selection
        // ends.
        startSwipeHelper.setSwipeEnabled(!isActive)
        endSwipeHelper.setSwipeEnabled(!isActive)
    }

    private fun clearSelection() {
        selectionHelper.clear()
    }

    private fun updateSwipeActions(source: NoteSource) {
        // The keys set here must match the branches in onSwiped. For example, TASKS maps a start
        // swipe to schedule and an end swipe to board, while COMPLETED_TASKS maps both sides to
        // delete.
        val type = source.type
        if (lastListType == type) return
        lastListType = type
        when (type) {
            UnplannedSource.TASKS -> {
                startSwipeHelper.setAction(
                    "schedule",
                    R.drawable.calendar_blank_outline,
                    R.string.cta_reschedule
                )
                endSwipeHelper.setAction(
                    "board",
                    R.drawable.ic_organizer_board_outline_black_24dp,
                    R.string.move_to_board_cta
                )
            }
            UnplannedSource.COMPLETED_TASKS -> {
                startSwipeHelper.setAction(
                    "delete",
                    R.drawable.ic_menu_delete_theme_24dp,
                    R.string.cta_delete
                )
                endSwipeHelper.setAction(
                    "delete",
                    R.drawable.ic_menu_delete_theme_24dp,
                    R.string.cta_delete
                )
            }
            UnplannedSource.NOTES -> {
                startSwipeHelper.setAction(
                    "delete",
                    R.drawable.ic_menu_delete_theme_24dp,
                    R.string.cta_delete
                )
                endSwipeHelper.setAction(
                    "board",
                    R.drawable.ic_organizer_board_outline_black_24dp,
                    R.string.move_to_board_cta
                )
            }
            // Overdue tasks are rescheduled by swiping toward the end and deleted by swiping
            // toward the start.
            UnplannedSource.OVERDUE_TASKS -> {
                endSwipeHelper.setAction(
                    "schedule",
                    R.drawable.calendar_blank_outline,
                    R.string.cta_reschedule
                )
                startSwipeHelper.setAction(
                    "delete",
                    R.drawable.ic_menu_delete_theme_24dp,
                    R.string.cta_delete
                )
            }
            UnplannedSource.BOARD_LIST_COMPLETED_TASKS -> {
                // This side uses the board key, so it opens the board list picker, but it is
                // labelled with the move-list text.
                endSwipeHelper.setAction(
                    "board",
                    R.drawable.ic_organizer_board_outline_black_24dp,
                    R.string.move_list_cta
                )
                startSwipeHelper.setAction(
                    "delete",
                    R.drawable.ic_menu_delete_theme_24dp,
                    R.string.cta_delete
                )
            }
        }.exhaustive
    }

    /**
     * Also used as the bulk controller's resetToolbar, so leaving selection mode restores the
     * title, the menu items and, for UnplannedScreen hosts, the subtitle.
     */
    private fun updateToolbarTitle() {
        toolbar.setTitle(fromCharSequence(getTitle(requireContext())))
        toolbar.setMenuItems(toolbarItems().orEmpty())
        val screen = screen as? UnplannedScreen
        screen?.let {
            val subtitle = it.getSubtitle(requireContext()).orEmpty()
            toolbar.setSubtitle(fromCharSequence(subtitle))
        }
    }

    private fun showOptionsSheet(state: UnplannedTasksState) {
        // The sheet does not open at all while a selection exists.
        if (selectionHelper.hasSelection()) return

        val source = viewModel.currentSource
        val bottomSheet = TopSheetFactory.createTopSheet(
            requireContext(),
            R.layout.unplanned_tasks_options_bottomsheet
        )
        with(bottomSheet) {
            findViewById<View>(R.id.option_select_multiple)?.let {
                // The select-multiple option appears only when there are items and selection is
                // not already active.
                it.show(!state.items.isEmpty() && !selectionActive)
                it.setOnClickListener {
                    selectionHelper.startSelection()
                    dismiss()
                }
            }
            findViewById<View>(R.id.option_completed_tasks)?.let {
                // Shown only for a task-list source that currently hides completed tasks. Its
                // click flips showCompletedTasks as captured when the sheet was opened.
                it.show(source is UnplannedTaskListSource && source.getParam("show_completed") == false)
                it.setOnClickListener {
                    viewModel.dispatch(UnplannedAction.ToggleViewMode(!state.showCompletedTasks))
                    dismiss()
                }
            }
            findViewById<View>(R.id.sort_container)?.setOnClickListener {
                // Only these four orders are offered. Picking one dispatches UpdateSortMode and
                // dismisses the top sheet.
                val sortOrders = listOf(
                    SortOrder.CREATED_DESC,
                    SortOrder.CREATED_ASC,
                    SortOrder.PRIORITY_DESC,
                    SortOrder.ALPHABET_ASC,
                )

                showSortDialog(
                    context,
                    sortOrders,
                    state.sortMode,
                    onSelected = { mode ->
                        viewModel.dispatch(UnplannedAction.UpdateSortMode(mode))
                        dismiss()
                    }
                )
            }
            // Labels the sort row with the current sort mode's text.
            findViewById<TextView>(R.id.sort_order)?.apply {
                val sortCode = state.sortMode
                setText(sortCode.text(bottomSheet.context))
            }
            show()
        }
    }

    override fun getTitle(context: Context): String {
        // Falls back to the generic screen name when the host is not an UnplannedScreen or
        // supplies no title.
        return (screen as? UnplannedScreen)?.getTitle(context)
            ?: context.getString(R.string.unplanned_tasks_screen_name)
    }

    override fun screenName(): String {
        return (screen as? UnplannedScreen)?.screenKey ?: "unplanned tasks"
    }

    override fun toolbarItems(): List<ToolbarItem>? {
        // UnfinishedTasksScreen and BoardCompletedTasksScreen get no menu. Every other host gets
        // the more item, which onOptionSelected turns into the options sheet.
        return when (screen) {
            is UnfinishedTasksScreen -> null
            is BoardCompletedTasksScreen -> null
            else -> listOf(ToolbarItem.more())
        }
    }

    override fun onOptionSelected(option: String, view: View) {
        when (option) {
            "more" -> {
                state?.let { showOptionsSheet(it) }
            }
        }
    }

    /**
     * Selected ids are matched against the rendered items, so ids that are no longer in the list
     * are dropped. If nothing matches, no bulk action runs.
     */
    private fun applySelectionAction(actionItem: SelectionAction) {
        val state = state ?: return
        val selectedPlans = selectionHelper.getSelection()
        val selectedItems = state.items.filter { selectedPlans.contains(it.id) }
        if (selectedItems.isEmpty()) return
        bulkActionUiHelper.handleAction(actionItem, selectedItems)
    }

    /**
     * Does nothing if no state has been rendered yet or the id is not in the current items.
     */
    private fun deleteById(id: String) {
        val state = state ?: return
        val item = state.items.firstOrNull {
            it.id == id
        } ?: return
        viewModel.dispatch(UnplannedAction.DeleteNote(item))
    }

    private fun moveToBoard(id: String) {
        // The lookup and getBoardLists run inside onMain. The picker receives the item's current
        // list id, and the chosen list is dispatched as UpdateBoardList for that item.
        onMain {
            val state = state ?: return@onMain
            val item = state.items.firstOrNull {
                it.id == id
            } ?: return@onMain
            val boardLists = viewModel.getBoardLists()
            requireContext().showBoardListSelectorOptions(
                boardLists,
                withCount = false,
                allowRemove = false,
                item.list?.listId
            ) {
                viewModel.dispatch(UnplannedAction.UpdateBoardList(item, it))
            }
        }
    }

    private fun rescheduleById(id: String) {
        val state = state ?: return
        val item = state.items.firstOrNull {
            it.id == id
        } ?: return
        // The reschedule panel's chosen date and time are dispatched as UpdateTime for the
        // looked-up item.
        ReschedulePanel.show(this) { date, time ->
            viewModel.dispatch(UnplannedAction.UpdateTime(item, date, time))
        }
    }

    private fun showSortDialog(
        context: Context,
        sortOrders: List<SortOrder>,
        currentSort: SortOrder,
        onSelected: (SortOrder) -> Unit
    ) {
        // Each option's id is the order's sortCode; the picked id is turned back into a SortOrder
        // with fromIndex, and the current sort's code marks the selected option.
        val options = sortOrders.map {
            OptionsBottomSheet.Option(
                id = it.sortCode,
                name = it.text(context)
            )
        }

        OptionsBottomSheet.showBottomSheet(
            context = context,
            headerText = context.getString(R.string.list_sort_order_select_title),
            options = options,
            selectedId = currentSort.sortCode,
        ) { selected ->
            onSelected(fromIndex(selected.id))
        }
    }

    private fun processEvents(event: TransientEvent) {
        when (event) {
            is UnplannedEffect.ShowSnackbar -> {
                // A snackbar is skipped when the view is already gone. An undo action, if the
                // effect carries one, becomes the snackbar button and is dispatched unchanged.
                val rootView = view ?: return
                rootView.showSnackbar(
                    event.message.toString(requireContext()),
                    0,
                    action = event.undoAction?.let {
                        SnackbarAction(
                            fromResource(R.string.generic_undo)
                        ) {
                            viewModel.dispatch(it)
                        }
                    }
                )
            }
            is UnplannedEffect.Cleared -> {
                // Navigates back only when the router reports it can handle back.
                screen?.router?.let {
                    if (it.tryHandleBack()) it.goBack()
                }
            }
            is UnplannedEffect.Idle -> {
                // Refreshes the bulk actions, since the current source may have changed.
                bulkSelectionUi.setActions(viewModel.currentSource.supportedActions)
            }
        }
    }

    private fun onSwiped(position: Int, direction: String, id: String) {
        // The swiped row is rebound first so it is redrawn in place rather than left swiped out.
        // The key then picks the handler, and any unknown key does nothing.
        adapter.notifyItemChanged(position)
        when (direction) {
            "board" -> moveToBoard(id)
            "schedule" -> rescheduleById(id)
            "delete" -> deleteById(id)
        }
    }
}
