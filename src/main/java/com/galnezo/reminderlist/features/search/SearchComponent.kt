/*
 * Builds one pager page per result kind over the view model's state LiveData, with tab titles
 * taken by position from the same tabs list the adapter gets. Typing in the field dispatches
 * UpdateQuery, and snackbar events from the view model are shown with an optional undo. Selectable
 * pages report back through onSelectionChanged, which records the active holder and the selected
 * ids and shows the bulk bar. A bulk action is resolved against the current state's tasks and
 * notes, handed to BulkActionUIHelper, and followed by clearing the selection. release saves the
 * page states, stops event observation and detaches the adapter.
 */
package com.galnezo.reminderlist.features.search

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.core.widget.doAfterTextChanged
import androidx.viewpager2.widget.ViewPager2
import app.theme.find
import app.theme.fromResource
import app.theme.getString
import app.theme.show
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.bookmark.mapping.BookmarkExportMenu
import com.galnezo.reminderlist.core.BaseFragment
import com.galnezo.reminderlist.core.db.entity.MiniTag
import com.galnezo.reminderlist.features.board.BoardListScreenKey
import com.galnezo.reminderlist.features.bookmarks.detail.BookmarkScreenKey
import com.galnezo.reminderlist.features.note.NoteRoute
import com.galnezo.reminderlist.features.note.list.BulkActionUIHelper
import com.galnezo.reminderlist.features.note.list.ListTask
import com.galnezo.reminderlist.features.note.list.TagListener
import com.galnezo.reminderlist.features.reminders.details.ReminderDetailsPath
import com.galnezo.reminderlist.features.tags.detail.TagDetailPath
import com.galnezo.reminderlist.features.task.repeating.details.RepeatingTaskScreen
import com.galnezo.reminderlist.util.SnackbarAction
import com.galnezo.reminderlist.util.showSnackbar
import com.galnezo.reminderlist.widgets.selection.BulkActionsBar
import com.galnezo.reminderlist.widgets.selection.SelectionAction
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

/**
 * The search results embedded in a screen (layout search_component_layout): one tab per kind of
 * result over [viewModel]'s state, the search field in QUERY mode, and the bulk actions bar while
 * rows of a task or note page are selected. [onFocusChanged] tells whether the search field has
 * focus. Call [release] when the host's view is destroyed.
 */
class SearchComponent(
    private val fragment: BaseFragment,
    private val viewModel: SearchViewModel,
    mode: SearchMode,
    view: View,
    onFocusChanged: (Boolean) -> Unit
) : BulkSelection {

    /**
     * requireContext throws when the fragment is not attached, so the component must be built
     * while it is.
     */
    private val context = fragment.requireContext()
    private val pager: ViewPager2 = view.find(R.id.search_pager)
    private val bulkActionsContainer: ViewGroup = view.find(R.id.bulk_actions_container)
    /**
     * The page whose selection is active; it stays null while nothing is selected, so select-all
     * and clearing then do nothing.
     */
    private var selectionHolder: SearchBulkSelectionHolder? = null
    private var selectedIds: List<String> = emptyList()

    /**
     * A tag search offers only the tasks and notes pages. Tab positions follow this list's order.
     */
    private val tabs = if (mode == SearchMode.TAG) {
        listOf(
            SearchTab("tasks", fromResource(R.string.search_tab_tasks), 1),
            SearchTab("notes", fromResource(R.string.search_tab_notes), 2),
        )
    } else {
        listOf(
            SearchTab("tasks", fromResource(R.string.search_tab_tasks), 1),
            SearchTab("notes", fromResource(R.string.search_tab_notes), 2),
            SearchTab("tags", fromResource(R.string.search_tab_tags), 3),
            SearchTab("repeating_tasks", fromResource(R.string.search_tab_repeating_tasks), 4),
            SearchTab("lists", fromResource(R.string.search_tab_lists), 5),
            SearchTab("reminders", fromResource(R.string.search_tab_reminders), 6),
            SearchTab("bookmarks", fromResource(R.string.search_tab_bookmarks), 7),
        )
    }

    private val tagListener = object : TagListener {
        override fun onTagSelected(tag: MiniTag) {
            fragment.screen?.push(TagDetailPath(tag.id))
        }

        override fun toggleTaskStatus(listTask: ListTask) {
            viewModel.dispatch(SearchAction.ToggleTaskStatus(listTask.id, false))
        }

        // Here onSortReset opens the note screen for the row's id.
        override fun onSortReset(listTask: ListTask) {
            fragment.screen?.push(NoteRoute(noteId = listTask.id))
        }
    }

    private val exportMenu = BookmarkExportMenu(context) { fragment.screen?.push(it) }

    /**
     * After each bulk action is dispatched, the active page's selection is cleared.
     */
    private val bulkActionUiHelper = BulkActionUIHelper(
        fragment,
        boardListProvider = { viewModel.loadBoardLists() },
        dispatch = {
            viewModel.dispatch(it)
            selectionHolder?.clearSelection()
        }
    )

    private val bulkActionsBar = BulkActionsBar(
        context,
        bulkActionsContainer,
        onSelectAll = { selectionHolder?.selectAll() },
        onAction = ::onBulkAction
    )

    /**
     * Passing this component as bulkSelectionCallback lets the selectable pages report their
     * selection changes back to it.
     */
    private val adapter = SearchAdapter(
        context,
        tabs,
        viewModel.getStateLiveData(),
        tagListener,
        openRTask = { fragment.screen?.push(RepeatingTaskScreen(it)) },
        openList = { fragment.screen?.push(BoardListScreenKey(it.id)) },
        openReminder = { fragment.screen?.push(ReminderDetailsPath(it.id)) },
        toggleReminder = { viewModel.dispatch(SearchAction.ToggleReminder(it)) },
        openBookmark = { fragment.screen?.push(BookmarkScreenKey(it.id)) },
        exportBookmark = { exportMenu.show(it) },
        bulkSelectionCallback = this,
    )

    /**
     * Assigned in init from observeEvents and called by release.
     */
    private val unsubscribe: () -> Unit

    init {
        // Page states kept by an earlier release are handed back before the adapter goes to the
        // pager.
        adapter.restoreStates(viewModel.savedState)
        pager.adapter = adapter
        // Titles are looked up by position in tabs, the same list the adapter builds its pages
        // from, so titles and pages line up.
        TabLayoutMediator(view.find<TabLayout>(R.id.search_tabs), pager) { tab, position ->
            tab.text = context.getString(tabs[position].title)
        }.attach()

        val searchField: EditText = view.find(R.id.search_query)
        searchField.show(mode == SearchMode.QUERY)
        searchField.setOnFocusChangeListener { _, hasFocus -> onFocusChanged(hasFocus) }
        searchField.doAfterTextChanged {
            // A null Editable becomes an empty query.
            viewModel.dispatch(SearchAction.UpdateQuery(it?.toString().orEmpty()))
        }

        // The returned function ends the observation; it is kept for release.
        unsubscribe = viewModel.observeEvents { event ->
            if (event is SearchEffect.ShowSnackbar) {
                val undo = event.undoAction
                // An Undo button appears only when the event carries an undo action, and tapping
                // it dispatches that action.
                view.showSnackbar(
                    context.getString(event.message),
                    action = undo?.let { SnackbarAction(fromResource(R.string.generic_undo)) { viewModel.dispatch(it) } }
                )
            }
        }
        // A query search starts on an empty field; a tag search is started by the host.
        if (mode == SearchMode.QUERY) {
            viewModel.dispatch(SearchAction.ClearSearch)
        }
    }

    override fun onSelectionChanged(holder: SearchBulkSelectionHolder, isActive: Boolean, ids: List<String>) {
        // Only an active selection is remembered, so a page that ends its selection releases the
        // bar.
        selectionHolder = if (isActive) holder else null
        selectedIds = ids
        // The bar takes the reporting page's actions, so the notes page and the tasks page each
        // offer their own list.
        bulkActionsBar.setActions(holder.actions)
        bulkActionsContainer.show(isActive)
    }

    private fun onBulkAction(action: SelectionAction) {
        // With no state yet the action is dropped.
        val state = viewModel.getStateLiveData().value ?: return
        // Tasks and notes are searched together, so ids from either page resolve. For example,
        // selected ids ["a"] with task a and note b give [task a]; ids missing from the state are
        // dropped.
        bulkActionUiHelper.handleAction(action, (state.tasks + state.notes).filter { it.id in selectedIds })
    }

    /**
     * Keeps each page's scroll in the view model for the next view, and stops listening.
     */
    fun release() {
        // Scroll states are saved before the adapter is detached, which is when the pages go away.
        viewModel.savedState = adapter.saveStates()
        unsubscribe()
        pager.adapter = null
    }
}
