package com.galnezo.reminderlist.features.search

import android.view.ViewGroup
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.LinearLayoutManager
import com.galnezo.reminderlist.features.note.list.ListTask
import com.galnezo.reminderlist.features.note.list.NoteSelectionProvider
import com.galnezo.reminderlist.features.note.list.NotesAdapter
import com.galnezo.reminderlist.features.note.list.TagListener
import com.galnezo.reminderlist.features.note.list.TitleEditor
import com.galnezo.reminderlist.widgets.selection.SelectionAction
import com.galnezo.reminderlist.widgets.selection.SelectionHelper

/**
 * A page of notes or tasks whose rows can be selected (a long press starts the selection); each
 * change of the selection goes to [bulkSelection].
 */
abstract class SearchBulkSelectionHolder(
    view: ViewGroup,
    data: LiveData<SearchState>,
    private val bulkSelection: BulkSelection,
    callback: TagListener
) : SearchSectionHolder(view, data) {

    private lateinit var selectionHelper: SelectionHelper

    private val titleEditor = object : TitleEditor {
        override fun isEditable(): Boolean = selectionHelper.hasSelection()

        override fun setTitle(id: String) {
            selectionHelper.select(id)
        }
    }

    protected val adapter = NotesAdapter(callback, titleEditor).also { it.setHasStableIds(true) }

    /**
     * The bulk actions offered for this page's rows; tasks by default.
     */
    open val actions: List<SelectionAction> = listOf(
        SelectionAction.MARK_AS_DONE,
        SelectionAction.CHANGE_DATE,
        SelectionAction.MOVE_BOARD,
        SelectionAction.CHANGE_PRIORITY,
        SelectionAction.CHANGE_TO_NOTE,
        SelectionAction.DELETE,
    )

    init {
        val recyclerView = getRecyclerView()
        recyclerView.layoutManager = LinearLayoutManager(view.context)
        recyclerView.adapter = adapter
        NotesAdapter.attach(recyclerView)
        selectionHelper = SelectionHelper(
            "search_${javaClass.simpleName}",
            recyclerView,
            adapter,
            NoteSelectionProvider(adapter)
        )
        selectionHelper.addListener { isActive, ids ->
            bulkSelection.onSelectionChanged(this, isActive, ids)
        }
    }

    fun clearSelection() {
        selectionHelper.clear()
    }

    fun selectAll() {
        (0 until adapter.itemCount).mapNotNull { adapter.getItemAt(it) as? ListTask }
            .forEach { selectionHelper.select(it.id) }
    }

    override fun destroyLifecycle() {
        // A page that leaves the screen ends its selection, so no hidden rows stay selected.
        if (selectionHelper.hasSelection()) clearSelection()
        super.destroyLifecycle()
    }
}
