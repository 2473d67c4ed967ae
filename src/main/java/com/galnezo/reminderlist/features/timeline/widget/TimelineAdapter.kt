/*
 * Feeds a RecyclerView with timeline entries: it maps each entry subtype to a view type and a view
 * holder, and passes item taps, tag taps, task status changes and screen navigation to the
 * callbacks given at construction. Callers replace the whole list through submitItems, with or
 * without a precomputed DiffUtil result. It also acts as a selection source. Tagged entries supply
 * string keys through keyProvider, and once addObserver stores a tracker, binding and
 * clearSelection consult it.
 */
package com.galnezo.reminderlist.features.timeline.widget

import android.annotation.SuppressLint
import android.view.ViewGroup
import androidx.recyclerview.selection.ItemKeyProvider
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.router.Screen
import com.galnezo.reminderlist.core.db.entity.MiniTag
import com.galnezo.reminderlist.features.timeline.TimelineEntry3
import com.galnezo.reminderlist.widgets.drag.TaggedItem
import com.galnezo.reminderlist.widgets.selection.SelectionSource

class TimelineAdapter(
    private val onItemSelected: (TimelineEntry3) -> Unit,
    private val onTagSelected: (MiniTag) -> Unit,
    private val onTaskStatusUpdate: (TimelineEntry3) -> Unit,
    private val openPath: (Screen<*>) -> Unit
) : RecyclerView.Adapter<TimelineViewHolder>(), SelectionSource {
    /**
     * Replaced only by submitItems; every position and key lookup reads this list.
     */
    private var items: List<TimelineEntry3> = emptyList()
    /**
     * Null until addObserver runs; until then every row binds as unselected and clearSelection
     * does nothing.
     */
    private var selectionTracker: SelectionTracker<String>? = null

    /**
     * Only TaggedItem entries yield a key, so other rows get null and cannot be selected by key;
     * getPosition returns -1 for a key no longer in the list.
     */
    private val keyProvider = object : ItemKeyProvider<String>(ItemKeyProvider.SCOPE_MAPPED) {
        override fun getKey(position: Int): String? {
            val item = getItem(position)
            return (item as? TaggedItem)?.tag
        }

        override fun getPosition(key: String): Int = positionOfKey(key)
    }

    /**
     * Returns null for an out-of-range position instead of throwing, so the key provider and the
     * selection predicate can probe any position.
     */
    fun getItem(position: Int): TimelineEntry3? {
        return items.getOrNull(position)
    }

    override fun onBindViewHolder(holder: TimelineViewHolder, position: Int) {
        val item = items[position]
        // TaggedItem is checked first; a ChecklistItemEntry that is not tagged shows as selected
        // when its parentId is selected, so it follows its parent's selection.
        val isSelected = when (item) {
            is TaggedItem -> selectionTracker?.isSelected(item.tag) ?: false
            is TimelineEntry3.ChecklistItemEntry -> selectionTracker?.isSelected(item.parentId) ?: false
            else -> false
        }
        holder.bind(item, isSelected)
    }

    /**
     * Every value returned by getItemViewType needs a branch here; an unmatched value throws
     * IllegalArgumentException.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimelineViewHolder =
        when (viewType) {
            TYPE_NOTE -> TimelineTagItemViewHolder(
                parent,
                onItemSelected,
                onTagSelected
            )

            TYPE_DATE -> DateItemViewHolder(
                parent,
                onItemSelected
            )

            TYPE_ADD_REMINDER -> TimelineAddTaskViewHolder(
                parent,
                onItemSelected
            )

            TYPE_TODAY_CARDS -> TodayCardsViewHolder(
                parent,
                openPath
            )

            TYPE_REMINDER -> TimelineReminderViewHolder(
                parent,
                onItemSelected,
                onTagSelected
            )
            TYPE_TASK ->
                TimelineTaskViewHolder(parent, onItemSelected, onTagSelected, onTaskStatusUpdate)

            TYPE_CHECKLIST_ITEM ->
                TaskItemViewHolder(parent, onItemSelected, onTaskStatusUpdate)

            TYPE_EVENT_INSTANCE ->
                TimelineEventViewHolder(parent, onItemSelected)

            TYPE_REPEATING_TASK -> TimelineRepeatingTaskViewHolder(
                parent,
                onItemSelected,
                onTagSelected
            )

            TYPE_QUOTE ->
                TimelineBasicHeaderViewHolder(parent)
            TYPE_EMPTY_STATE -> EmptyStateViewHolder(parent)
            else -> throw IllegalArgumentException("Invalid viewType: $viewType")
        }

    fun positionOfKey(key: String): Int {
        // Linear scan over the current list; gives -1 when no tagged entry carries this key.
        return items.indexOfFirst { it is TaggedItem && it.tag == key }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun submitItems(
        items: List<TimelineEntry3>,
        diffResult: DiffUtil.DiffResult?,
    ) {
        // An equal list skips both the swap and any notification, so diffResult is ignored in that
        // case.
        if (this.items == items) return
        // The list is swapped before notifying because the binds that follow read items, so
        // diffResult must describe the change from the previous list to this one.
        this.items = items

        if (diffResult != null) {
            diffResult.dispatchUpdatesTo(this)
        } else {
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int = items.size

    override fun getItemId(position: Int): Long = items[position].key

    /**
     * This when has no else branch, so a new TimelineEntry3 subtype won't compile until it gets a
     * view type here and a holder in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int =
        when (items[position]) {
            is TimelineEntry3.Entry -> TYPE_NOTE
            is TimelineEntry3.Date -> TYPE_DATE
            is TimelineEntry3.Today -> TYPE_TODAY_CARDS
            is TimelineEntry3.TaskEntry -> TYPE_TASK
            is TimelineEntry3.AddTaskToday -> TYPE_ADD_REMINDER
            is TimelineEntry3.ReminderEntry -> TYPE_REMINDER
            is TimelineEntry3.ChecklistItemEntry -> TYPE_CHECKLIST_ITEM
            is TimelineEntry3.EventInstanceEntry -> TYPE_EVENT_INSTANCE
            is TimelineEntry3.EmptyState -> TYPE_EMPTY_STATE
            is TimelineEntry3.RepeatingTaskEntry -> TYPE_REPEATING_TASK
            is TimelineEntry3.BasicHeader -> TYPE_QUOTE
        }

    override fun getSelection(): ItemKeyProvider<String> = keyProvider

    /**
     * Deselects only the tags of entries in the current list; a selected key whose entry is gone
     * stays selected in the tracker.
     */
    override fun clearSelection() {
        selectionTracker?.let { tracker ->
            items.forEach { item ->
                if (item is TaggedItem) {
                    tracker.deselect(item.tag)
                }
            }
        }
    }

    override fun addObserver(tracker: SelectionTracker<String>) {
        selectionTracker = tracker
    }

    companion object {
        private const val TYPE_NOTE = 1
        private const val TYPE_DATE = 2
        private const val TYPE_TODAY_CARDS = 4
        private const val TYPE_EVENT_INSTANCE = 9
        private const val TYPE_REPEATING_TASK = 12

        private const val TYPE_REMINDER = 7
        private const val TYPE_ADD_REMINDER = 6

        private const val TYPE_CHECKLIST_ITEM = 8
        private const val TYPE_TASK = 5
        private const val TYPE_QUOTE = 13
        private const val TYPE_EMPTY_STATE = 11
    }
}
