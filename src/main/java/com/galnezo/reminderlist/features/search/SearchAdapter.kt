/*
 * Shows one page per search tab. Each page is a section holder that watches the shared search
 * state and draws its own inner list. onCreateViewHolder picks the holder class from the tab's
 * view type. Attaching a page to the window starts its observing, and detaching it ends it. Each
 * page's scroll position is stored by adapter position when the page is recycled or when
 * saveStates is called, and it is put back when that position is bound again. Callers pass earlier
 * states to restoreStates before pages bind, and read saveStates when they persist the screen.
 */
package com.galnezo.reminderlist.features.search

import android.content.Context
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.bookmark.mapping.BookmarkItem
import com.galnezo.reminderlist.features.board.BoardList2
import com.galnezo.reminderlist.features.note.list.TagListener
import com.galnezo.reminderlist.features.reminders.ReminderModel

class SearchAdapter(
    context: Context,
    private val tabs: List<SearchTab>,
    private val data: LiveData<SearchState>,
    private val callback: TagListener,
    private val openRTask: (String) -> Unit,
    private val openList: (BoardList2) -> Unit,
    private val openReminder: (ReminderModel) -> Unit,
    private val toggleReminder: (ReminderModel) -> Unit,
    private val openBookmark: (BookmarkItem) -> Unit,
    private val exportBookmark: (BookmarkItem) -> Unit,
    private val bulkSelectionCallback: BulkSelection,
) : RecyclerView.Adapter<SearchSectionHolder>() {

    /**
     * Scroll states keyed by adapter position. onViewRecycled, saveStates and restoreStates fill
     * it, and onBindViewHolder reads it.
     */
    private val savedStates = hashMapOf<Int, Parcelable>()
    /**
     * Holder currently bound at each position, so scrollHolderToTop can reach it.
     */
    private val boundHolders = hashMapOf<Int, SearchSectionHolder>()

    /**
     * Nothing shown changes this, so a position outside tabs gets view type 0, which falls to the
     * else branch and builds an empty holder.
     */
    private var defaultViewType = 0

    /**
     * Every created holder, keyed by its hashCode, until it is recycled; saveStates walks these to
     * capture live scroll positions.
     */
    private val attachedHolders = hashMapOf<Int, SearchSectionHolder>()
    private val inflater = LayoutInflater.from(context)

    override fun onBindViewHolder(holder: SearchSectionHolder, position: Int) {
        boundHolders[position] = holder

        // Only positions with a stored state are restored. For example, if page 2 was recycled and
        // later rebound, its list resumes at the old offset.
        savedStates[position]?.also {
            holder.restoreScrollState(it)
        }
    }

    // View types match the values returned by SearchTab.viewType
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ) = when (viewType) {
        1 -> {
            val layout =
                inflater.inflate(R.layout.search_screen_task_section_layout, parent, false) as ViewGroup
            SearchTasksViewHolder(layout, data, bulkSelectionCallback, callback)
        }

        2 -> {
            val layout =
                inflater.inflate(R.layout.search_screen_task_section_layout, parent, false) as ViewGroup
            TaskSectionHolderSelectable(layout, data, bulkSelectionCallback, callback)
        }

        3 -> {
            val layout = inflater.inflate(R.layout.search_screen_section_layout, parent, false) as ViewGroup
            SearchTagsViewHolder(layout, data, callback::onTagSelected)
        }

        4 -> {
            val layout = inflater.inflate(R.layout.search_screen_section_layout, parent, false) as ViewGroup
            OpenTaskSectionHolder(layout, data, openRTask)
        }

        5 -> {
            val layout = inflater.inflate(R.layout.search_screen_section_layout, parent, false) as ViewGroup
            BoardSectionHolder(layout, data, openList)
        }

        6 -> {
            val layout = inflater.inflate(R.layout.search_screen_section_layout, parent, false) as ViewGroup
            ReminderSectionHolder(layout, data, openReminder, toggleReminder)
        }

        7 -> {
            val layout = inflater.inflate(R.layout.search_screen_section_layout, parent, false) as ViewGroup
            BookmarkSectionHolder(
                layout,
                data,
                openBookmark,
                exportBookmark,
                callback::onTagSelected,
            )
        }

        else -> {
            val layout = inflater.inflate(R.layout.search_screen_section_layout, parent, false) as ViewGroup
            SearchEmptyViewHolder(layout, data)
        }
    }.also {
        // Registered at creation so that saveStates also covers holders that were never recycled.
        attachedHolders[it.hashCode()] = it
    }

    override fun onViewAttachedToWindow(holder: SearchSectionHolder) {
        super.onViewAttachedToWindow(holder)
        // Each attach raises the holder's lifecycle to RESUMED and registers its state observer
        // again.
        holder.startObserving()
    }

    override fun onViewDetachedFromWindow(holder: SearchSectionHolder) {
        super.onViewDetachedFromWindow(holder)
        // Destroying the lifecycle makes LiveData drop the observer, so detached pages stop
        // rendering.
        holder.destroyLifecycle()
    }

    override fun onViewRecycled(holder: SearchSectionHolder) {
        super.onViewRecycled(holder)

        // The position is negative when the holder is no longer tied to an item, so no state is
        // saved then.
        if (holder.bindingAdapterPosition >= 0) {
            savedStates[holder.bindingAdapterPosition] = holder.saveScrollState()
        }

        attachedHolders.remove(holder.hashCode())
        boundHolders.remove(holder.bindingAdapterPosition)
    }

    fun restoreStates(states: Map<Int, Parcelable>?) {
        states?.also {
            // Incoming entries replace any state already stored for the same position.
            savedStates.putAll(it)
        }
    }

    /**
     * Updates entries for holders still tied to a position, then returns the adapter's own map.
     */
    fun saveStates(): Map<Int, Parcelable> {
        attachedHolders.values.forEach { holder ->
            if (holder.bindingAdapterPosition >= 0) {
                savedStates[holder.bindingAdapterPosition] = holder.saveScrollState()
            }
        }

        return savedStates
    }

    fun scrollHolderToTop(position: Int) {
        boundHolders[position]?.scrollToTop()
    }

    override fun getItemCount() = tabs.size

    /**
     * The item id comes from the tab id's hashCode, so the same tab keeps the same id.
     */
    override fun getItemId(position: Int): Long = tabs[position].id.hashCode().toLong()

    /**
     * getOrNull keeps a position past the end of tabs from throwing.
     */
    override fun getItemViewType(position: Int) =
        tabs.getOrNull(position)?.viewType ?: defaultViewType
}
