/*
 * Shows the bookmarks as a searchable list, with an empty-page message and a button that opens a
 * new bookmark. What a tapped bookmark triggers depends on the type of the hosting screen: confirm
 * it and return it to a caller, open a note built from it, or open its detail page or export menu.
 * Search text reaches the list view model as debounced UpdateQuery actions, and renderState draws
 * each initialized state the view model emits.
 */
package com.galnezo.reminderlist.features.bookmarks.list

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputLayout
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.bookmark.mapping.BookmarkExportMenu
import com.galnezo.reminderlist.bookmark.mapping.BookmarkItem
import com.galnezo.reminderlist.base.wrap
import com.galnezo.reminderlist.core.BaseFragment
import com.galnezo.reminderlist.core.BaseViewModel
import com.galnezo.reminderlist.core.ResultBus
import com.galnezo.reminderlist.features.bookmarks.detail.BookmarkScreenKey
import com.galnezo.reminderlist.features.note.NoteRoute
import com.galnezo.reminderlist.features.tags.detail.TagDetailPath
import com.galnezo.reminderlist.widgets.DebouncedEditText
import com.galnezo.reminderlist.widgets.EmptyPageState
import com.galnezo.reminderlist.widgets.EmptyPageView
import com.galnezo.reminderlist.widgets.menu.Toolbar2
import com.galnezo.reminderlist.util.showSnackbar
import app.theme.fromCharSequence
import app.theme.fromResource
import app.theme.hideKeyboard
import app.theme.onAction
import app.theme.show
import org.threeten.bp.ZonedDateTime

class BookmarkListFragment : BaseFragment() {
    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyPageView: EmptyPageView
    private lateinit var listComponent: BookmarkListAdapter
    private lateinit var searchContainer: View
    private lateinit var queryEditText: DebouncedEditText

    private lateinit var viewModel: BaseViewModel<BookmarkListState>
    private lateinit var exportOptions: BookmarkExportMenu

    override fun screenName(): String =
        "bookmark list"

    override fun getTitle(context: Context): String {
        return context.getString(R.string.settings_item_bookmarks_title)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bookmark_list_screen_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Toolbar2.FragmentBinder.bind(this)?.setMenuVisibility(0)

        recyclerView = view.findViewById(R.id.recyclerview)
        // True only when the hosting screen is a BookmarkListFragmentSaver, the one screen type
        // whose taps open detail or export rather than selecting the bookmark or opening a note.
        val warnOnSelection = screen is BookmarkListFragmentSaver
        // The first two callbacks take a tapped bookmark and act alike for a holder or a
        // BookmarkListScreen. They differ only for a saver, where the first pushes the bookmark's
        // detail by id and the second opens the export menu. The third pushes a tag's detail page.
        listComponent = BookmarkListAdapter(
            requireContext(),
            recyclerView,
            warnOnSelection,
            {
                when (val saver = screen) {
                    is BookmarkListFragmentHolder -> showConfirmSelectionDialog(it)
                    is BookmarkListScreen -> {
                        openNoteWithBookmark(it, saver.dateTime, saver.query)
                    }
                    is BookmarkListFragmentSaver -> saver.push(BookmarkScreenKey(it.id))
                    else -> {}
                }
            },
            {
                when (val saver = screen) {
                    is BookmarkListFragmentHolder -> showConfirmSelectionDialog(it)
                    is BookmarkListScreen -> {
                        openNoteWithBookmark(it, saver.dateTime, saver.query)
                    }
                    is BookmarkListFragmentSaver -> exportOptions.show(it)
                    else -> {}
                }
            },
            {
                screen?.push(TagDetailPath(tagId = it.id))
            }
        )
        emptyPageView = view.findViewById(R.id.empty_page_view)
        searchContainer = view.findViewById(R.id.search_container)
        (searchContainer as? TextInputLayout)?.hint = requireContext().getString(R.string.menu_search)
        val editText = view.findViewById<DebouncedEditText>(R.id.search_query)
        // Debouncing started here is stopped in onDestroyView, pairing one start and one stop with
        // each created view.
        editText.startDebouncing()
        editText.setOnChanged { query ->
            viewModel.dispatch(BookmarkListAction.UpdateQuery(query))
        }
        // The search key only hides the keyboard; the query already reaches the view model through
        // the change listener.
        editText.onAction(arrayOf(EditorInfo.IME_ACTION_SEARCH)) { v, _ ->
            v.hideKeyboard()
        }
        queryEditText = editText
        // Export choices are pushed onto the hosting screen, and with no screen attached the
        // choice is dropped.
        exportOptions = BookmarkExportMenu(requireContext()) { screen?.push(it) }

        view.findViewById<View>(R.id.fab).setOnClickListener {
            // Pushes a BookmarkScreenKey without an id, unlike the saver tap above, which passes
            // the tapped bookmark's id.
            screen?.push(BookmarkScreenKey())
        }

        val listViewModel = ViewModelProvider(this, BookmarkListViewModelFactory())[BookmarkListViewModel::class.java]
        listViewModel.observe(viewLifecycleOwner) { state ->
            if (state?.initialized == true) {
                renderState(state)
            }
        }
        viewModel = listViewModel
        viewModel.dispatch(BookmarkListAction.ReloadAction)

        val resultBus = ResultBus.defaultBus()
        // Only a String payload shows the note-created snackbar, and the result is then cancelled
        // on the bus.
        addSubscription(resultBus.subscribe("bookmark_item_created") {
            if (it is String) {
                view.showSnackbar(R.string.note_created_from_bookmark_message)
                resultBus.cancelResult("bookmark_item_created")
            }
        })
    }

    /**
     * On confirm, the wrapped bookmark is posted under select_bookmark before the dialog is
     * dismissed and the router popped, so the selection is on the bus before this screen leaves.
     * Cancel only dismisses.
     */
    private fun showConfirmSelectionDialog(bookmark: BookmarkItem) {
        MaterialAlertDialogBuilder(requireContext(), R.style.DialogTheme)
            .setTitle(R.string.confirm_bookmark_selection_dialog_title)
            .setMessage(R.string.confirm_bookmark_selection_dialog_message)
            .setPositiveButton(android.R.string.yes) { dialog, _ ->
                ResultBus.defaultBus()
                    .postResult(
                        "select_bookmark",
                        bookmark.wrap()
                    )
                dialog.dismiss()
                screen?.popRouter()
            }
            .setNegativeButton(android.R.string.cancel) { dialog, _ ->
                dialog.dismiss()
            }
            .show()
    }

    /**
     * The note's body is the bookmark id, its title the screen's query and its timestamp the
     * screen's date-time, and either of the last two may be null.
     */
    private fun openNoteWithBookmark(bookmark: BookmarkItem, dateTime: ZonedDateTime?, query: String?) {
        screen?.navigate(
            NoteRoute(
                body = bookmark.id,
                title = query,
                timestamp = dateTime
            )
        )
    }

    /**
     * Example: with no bookmarks and the query foo, the list hides, the search box stays and a
     * no-results message quotes "foo". With no bookmarks and a blank query, both hide and the info
     * page shows. Any bookmarks clear the empty page with null.
     */
    private fun renderState(state: BookmarkListState) {
        recyclerView.show(state.bookmarks.isNotEmpty())
        listComponent.submitBookmarks(state.bookmarks)

        // The search box stays while a non-blank query finds nothing, so the query can still be
        // edited.
        searchContainer.show(state.bookmarks.isNotEmpty() || state.query.isNotBlank())
        if (state.bookmarks.isEmpty()) {
            if (state.query.isNotBlank()) {
                val query = requireContext().getString(R.string.search_no_results_for_query, "\"${state.query}\"")
                emptyPageView.setState(EmptyPageState(fromCharSequence(query), fromCharSequence(""), R.drawable.ic_undraw_blank_canvas_3rbb))
            } else {
                emptyPageView.setState(EmptyPageState(fromResource(R.string.bookmark_list_page_info), fromCharSequence(""), R.drawable.ic_undraw_bookmarks_r6up))
            }
        } else {
            emptyPageView.setState(null)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        queryEditText.stopDebouncing()
    }
}
