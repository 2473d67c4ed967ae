/*
 * Binds bookmark items into a RecyclerView through a single bind-only binder that fills each row's
 * title, description, tags, priority, checklist count and create button. The constructor installs
 * the layout manager and adapter at once, so the recycler is ready after construction, and rows
 * come from submitBookmarks. Row and tag clicks go to the three callbacks passed in.
 */
package com.galnezo.reminderlist.features.bookmarks.list

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.theme.show
import app.theme.DeviceUtils
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.bookmark.mapping.BookmarkItem
import com.galnezo.reminderlist.data.model.priority.PriorityMapper
import com.galnezo.reminderlist.core.db.entity.MiniTag
import com.galnezo.reminderlist.core.recycler.BinderAdapter
import com.galnezo.reminderlist.core.recycler.ItemBinderFactory
import com.galnezo.reminderlist.features.tags.BadgeFlexView
import com.galnezo.reminderlist.util.addDivider
import com.galnezo.reminderlist.widgets.WarnStateTextView

class BookmarkListAdapter(
        context: Context,
        recyclerView: RecyclerView,
        private val showCreateCta: Boolean,
        private val openBookmark: (BookmarkItem) -> Unit,
        private val export: (BookmarkItem) -> Unit,
        private val openTag: (MiniTag) -> Unit
) {

    /**
     * Only one binder is registered, keyed by BookmarkItem, so every submitted item must be a
     * BookmarkItem for the cast in the lambda to hold.
     */
    private val adapter = BinderAdapter(listOf(
            ItemBinderFactory.createBindOnly(R.layout.bookmark_item_layout, BookmarkItem::class) { view, list, position ->
                renderBookmark(view, list[position] as BookmarkItem)
            }
    ))

    init {
        // Two columns on tablets, a divided single column elsewhere
        val layoutManager = if (DeviceUtils.isTablet(context)) {
            GridLayoutManager(context, 2)
        } else {
            recyclerView.addDivider(1)
            LinearLayoutManager(context)
        }
        recyclerView.setLayoutManager(layoutManager)
        recyclerView.setAdapter(adapter)
    }

    fun submitBookmarks(items: List<BookmarkItem>) {
        adapter.setItems(items)
    }

    /**
     * Runs on each bind, so click listeners are replaced for every reused row rather than kept
     * from the previous bookmark.
     */
    private fun renderBookmark(view: View, bookmark: BookmarkItem) {
        view.findViewById<TextView>(R.id.title).apply {
            text = bookmark.title
            show(bookmark.title.isNotEmpty())
        }
        view.findViewById<TextView>(R.id.description).apply {
            text = bookmark.description
            show(bookmark.description.isNotEmpty())
        }
        view.findViewById<BadgeFlexView>(R.id.tags_container).apply {
            tagCallback = { tag, _ -> openTag(tag) }
            // Tags are shown sorted by name, e.g. "work", "home" becomes "home", "work";
            // sortedWith returns a new list and leaves the bookmark's own order alone.
            bindTags(bookmark.tags.sortedWith(TagNameComparator()))
            show(bookmark.tags.isNotEmpty())
        }
        view.findViewById<WarnStateTextView>(R.id.priority).apply {
            PriorityMapper.bind(this, bookmark.priority)
            setWarn(PriorityMapper.isWarning(bookmark.priority))
        }
        view.findViewById<WarnStateTextView>(R.id.checklist).apply {
            // A null checklist counts as zero, so the badge is hidden and its text set to "0".
            show((bookmark.checklist?.total ?: 0) > 0)
            text = (bookmark.checklist?.total ?: 0).toString()
            setWarn(false)
        }
        // Visibility follows the constructor flag, but the export listener is attached on every
        // row either way.
        view.findViewById<View>(R.id.create_cta).apply {
            show(showCreateCta)
            setOnClickListener { export(bookmark) }
        }
        view.setOnClickListener { openBookmark(bookmark) }
    }

    class TagNameComparator : Comparator<MiniTag> {

        /**
         * compareValues uses natural String order, which is case-sensitive, so "Zoo" sorts before
         * "apple".
         */
        override fun compare(o1: MiniTag, o2: MiniTag): Int {
            return compareValues(o1.name, o2.name)
        }

    }

}
