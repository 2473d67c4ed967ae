/*
 * Lists the repeating tasks of each search state in the shared search result layout. Each row
 * shows the title and, when the task has one, its description. The recycler view is wired once
 * when the holder is built, and render only swaps the items and the empty state.
 */
package com.galnezo.reminderlist.features.search

import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.LinearLayoutManager
import app.theme.show
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.recycler.BinderAdapter
import com.galnezo.reminderlist.core.recycler.ItemBinderFactory
import com.galnezo.reminderlist.features.task.repeating.RepeatingTask2

/**
 * The repeating tasks found; a row opens its task by id.
 */
class OpenTaskSectionHolder(
    view: ViewGroup,
    data: LiveData<SearchState>,
    openRTask: (String) -> Unit
) : SearchSectionHolder(view, data) {

    private val adapter = BinderAdapter(listOf(
        ItemBinderFactory.createBindOnly(R.layout.search_result_item_layout, RepeatingTask2::class) { itemView, items, position ->
            val task = items[position] as RepeatingTask2
            itemView.findViewById<TextView>(R.id.title).text = task.title
            itemView.findViewById<TextView>(R.id.description).apply {
                text = task.description
                // The description line shows only when the text is not empty; a task whose
                // description is "" shows just its title.
                show(task.description.isNotEmpty())
            }
            // The callback gets the task's id string, not the model, so the opened screen loads
            // the task itself.
            itemView.setOnClickListener { openRTask(task.taskId) }
        }
    ))

    /**
     * Layout manager and adapter are set once here; later renders never touch them.
     */
    init {
        getRecyclerView().layoutManager = LinearLayoutManager(view.context)
        getRecyclerView().adapter = adapter
    }

    override fun render(state: SearchState) {
        // The same list then decides the empty state, so a state with no repeating tasks shows no
        // rows and the empty view.
        adapter.setItems(state.repeatingTasks)
        showEmptyState(state.repeatingTasks.isEmpty(), state)
    }
}
