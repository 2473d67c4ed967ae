/*
 * Lists the reminders of each search state. Each row has a title, a description line built from
 * the reminder, and an on/off switch. Taps on the row and changes of the switch go to the two
 * callbacks with the reminder bound to that row. Render swaps the items and the empty state in one
 * step.
 */
package com.galnezo.reminderlist.features.search

import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.LinearLayoutManager
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.recycler.BinderAdapter
import com.galnezo.reminderlist.core.recycler.ItemBinderFactory
import com.galnezo.reminderlist.features.reminders.ReminderModel
import com.galnezo.reminderlist.features.reminders.getDisplayText

/**
 * The reminders found; a row opens its reminder and its switch turns the reminder on or off.
 */
class ReminderSectionHolder(
    view: ViewGroup,
    data: LiveData<SearchState>,
    openReminder: (ReminderModel) -> Unit,
    toggleReminder: (ReminderModel) -> Unit
) : SearchSectionHolder(view, data) {

    private val adapter = BinderAdapter(listOf(
        ItemBinderFactory.createBindOnly(R.layout.search_reminder_item_layout, ReminderModel::class) { itemView, items, position ->
            val reminder = items[position] as ReminderModel
            itemView.findViewById<TextView>(R.id.title).text = reminder.title
            // The description is built with the row's context at bind time rather than read from a
            // stored string.
            itemView.findViewById<TextView>(R.id.description).text = reminder.getDisplayText(itemView.context)
            itemView.findViewById<CompoundButton>(R.id.reminder_enabled).apply {
                // The listener is dropped before the state is set, so binding never toggles.
                setOnCheckedChangeListener(null)
                isChecked = reminder.enabled
                // The new checked value is ignored: the callback gets the reminder as it was
                // bound, so what changes is left to toggleReminder and the state it sends back.
                setOnCheckedChangeListener { _, _ -> toggleReminder(reminder) }
            }
            // Both listeners capture the reminder of this bind, so a recycled row always acts on
            // its current item.
            itemView.setOnClickListener { openReminder(reminder) }
        }
    ))

    /**
     * The recycler view is configured once; render only replaces the items.
     */
    init {
        getRecyclerView().layoutManager = LinearLayoutManager(view.context)
        getRecyclerView().adapter = adapter
    }

    override fun render(state: SearchState) {
        adapter.setItems(state.reminders)
        showEmptyState(state.reminders.isEmpty(), state)
    }
}
