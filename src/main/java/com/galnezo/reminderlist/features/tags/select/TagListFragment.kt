/*
 * Lists the tags with a search field and, when opened to pick tags, also shows a strip of chosen
 * tags and a done button. Setup creates the view model with a flag for picking mode and routes
 * adapter taps, the debounced query, badge removal and the done button to view-model events. It
 * then subscribes to state and transient events, and only after that dispatches LoadState with the
 * preselected ids and the mode. Only initialized states are drawn; events either open a tapped
 * tag's details or pop the router when picking ends. The last query is kept so a new tag can start
 * from it.
 */
package com.galnezo.reminderlist.features.tags.select

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.theme.fromResource
import app.theme.show
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.BaseFragment
import com.galnezo.reminderlist.core.TransientEvents.TransientEvent
import com.galnezo.reminderlist.features.tags.BadgeFlexView
import com.galnezo.reminderlist.features.tags.detail.CreateTagPath
import com.galnezo.reminderlist.features.tags.detail.TagDetailPath
import com.galnezo.reminderlist.widgets.DebouncedEditText
import com.galnezo.reminderlist.widgets.EmptyPageState
import com.galnezo.reminderlist.widgets.EmptyPageView
import com.galnezo.reminderlist.widgets.menu.Toolbar2

/**
 * The tag list. Opened by [TagListKey2] it shows the tags and opens a tapped one ([TagSelectMode.VIEW]);
 * opened by [TagListKey] it lets the user pick tags, starting from the preselected ids, and
 * publishes them as "tags_selected" when done ([TagSelectMode.SELECT]).
 */
class TagListFragment : BaseFragment() {

    private lateinit var viewModel: TagListViewModel
    private lateinit var adapter: TagListAdapter
    private lateinit var emptyPageView: EmptyPageView
    private lateinit var recyclerView: RecyclerView
    private lateinit var selectedTags: BadgeFlexView
    private lateinit var doneButton: View
    private lateinit var queryText: DebouncedEditText
    /**
     * The last text the debounced field reported; empty until the user types, so a new tag starts
     * blank.
     */
    private var query = ""

    /**
     * Only a TagListKey means picking mode; any other key, or none, gives null and so VIEW mode.
     */
    private fun selectKey(): TagListKey? = screen as? TagListKey

    override fun screenName(): String = if (selectKey() != null) "select tags" else "tag list"

    override fun getTitle(context: Context): String = context.getString(R.string.tag_list_screen_title)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.tag_list_screen_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Toolbar2.FragmentBinder.bind(this)

        val key = selectKey()
        // The factory gets true in picking mode.
        viewModel = ViewModelProvider(this, TagListViewModelFactory(key != null))[TagListViewModel::class.java]

        adapter = TagListAdapter(
            requireContext(),
            onAdd = { viewModel.dispatch(TagListEvent.AddTag(it)) },
            onTap = { viewModel.dispatch(TagListEvent.TagTapped(it)) },
        )
        recyclerView = view.findViewById(R.id.recyclerview)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter
        emptyPageView = view.findViewById(R.id.empty_page_view)

        queryText = view.findViewById(R.id.query)
        // Runs only after the debounce, so the field and the view model see the settled text.
        queryText.setOnChanged { text ->
            query = text
            viewModel.dispatch(TagListEvent.UpdateQuery(text))
        }
        // Started here and stopped in onDestroyView: the field reports only while debouncing.
        queryText.startDebouncing()
        // A new tag starts from what was typed in the search field.
        view.findViewById<View>(R.id.add_cta).setOnClickListener { screen?.push(CreateTagPath(query)) }

        selectedTags = view.findViewById(R.id.selected_tags_container)
        // The badge callback's second argument is ignored; tapping a chosen tag removes it from
        // the selection.
        selectedTags.tagCallback = { tag, _ -> viewModel.dispatch(TagListEvent.RemoveTag(tag)) }
        doneButton = view.findViewById(R.id.done_cta)
        // Done only dispatches Dismiss; the screen closes when the view model answers with
        // EmptyTagSelect.
        doneButton.setOnClickListener { viewModel.dispatch(TagListEvent.Dismiss) }

        // States that have not loaded yet are skipped, so nothing is drawn from them.
        viewModel.observe(viewLifecycleOwner) { state ->
            if (state.initialized) render(state)
        }
        // The unsubscribe function is handed to addSubscription, which ends it together with the
        // fragment's other subscriptions.
        addSubscription(viewModel.observeEvents(::processEvent))
        // Dispatched last, once both observers are in place.
        viewModel.dispatch(
            TagListEvent.LoadState(
                key?.preSelectedTags ?: emptyList(),
                if (key != null) TagSelectMode.SELECT else TagSelectMode.VIEW,
            )
        )
    }

    private fun render(state: TagListState) {
        val selecting = state.mode == TagSelectMode.SELECT
        adapter.mode = state.mode
        adapter.setItems(state.allTags)
        // The list and the empty page are mutually exclusive: one of them shows, depending on
        // whether there are any tags.
        recyclerView.show(state.allTags.isNotEmpty())
        emptyPageView.setState(
            EmptyPageState(
                fromResource(R.string.tag_list_empty_title),
                fromResource(R.string.tag_list_empty_message),
                R.drawable.ic_menu_tag_theme_24dp,
            )
        )
        // After setState, which shows the page: it stays only while there are no tags.
        emptyPageView.show(state.allTags.isEmpty())
        selectedTags.show(selecting)
        // Sorted by name so the chips keep a stable order; they are bound only while picking.
        if (selecting) selectedTags.bindTags(state.selectedTags.sortedBy { it.name })
        doneButton.show(selecting)
    }

    private fun processEvent(event: TransientEvent) {
        // Events of any other type are ignored.
        when (event) {
            is ViewTag -> screen?.push(TagDetailPath(event.tag.id))
            // The selection has been published; the picker closes.
            is EmptyTagSelect -> screen?.popRouter()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The field stops reporting once the view is gone, matching startDebouncing in
        // onViewCreated.
        queryText.stopDebouncing()
    }
}
