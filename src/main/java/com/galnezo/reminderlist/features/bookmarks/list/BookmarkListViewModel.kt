/*
 * Holds the bookmark list state and turns actions into repository loads. Reload actions, also
 * dispatched when the shared result bus reports a positive sync count, reload locally and then
 * call the network sync. Query updates store the new query and reload only when it changed. Each
 * reload searches or loads all, sorts by title and publishes the result with initialized set.
 */
package com.galnezo.reminderlist.features.bookmarks.list

import com.galnezo.reminderlist.bookmark.mapping.BookmarkItem
import com.galnezo.reminderlist.core.ResultBus
import com.galnezo.reminderlist.core.StateViewModel
import com.galnezo.reminderlist.core.UiActions.UiAction
import com.galnezo.reminderlist.core.db.repository.BookmarkRepository
import com.galnezo.reminderlist.core.networking.sync2.ApiClient
import com.galnezo.reminderlist.core.networking.sync2.NetworkBookmarkSync

class BookmarkListViewModel(
        private val repository: BookmarkRepository
) : StateViewModel<BookmarkListState>(BookmarkListState()) {

    private val api: ApiClient = NetworkBookmarkSync.getInstance()

    init {
        // Reload whenever a sync reports a positive count of bookmarks
        val bus = ResultBus.defaultBus()
        // The observer cancels the "bookmarks_synced" result after any Int arrives, zero included,
        // though only a count above zero triggers a reload.
        addSubscription(bus.subscribe("bookmarks_synced", BookmarkSyncObserver(bus, {
            if (it > 0) {
                dispatch(BookmarkListAction.ReloadAction)
            }
        }, true, "bookmarks_synced")))
    }

    override fun handleAction(action: UiAction) {
        when (action) {
            is BookmarkListAction.ReloadAction -> launch {
                reload()

                // Sync starts only after the local reload completes in the same coroutine, so
                // stored bookmarks are shown first.
                api.sync()
            }
            is BookmarkListAction.UpdateQuery -> launch {
                // A repeated query, e.g. typing a letter and deleting it again, causes no reload.
                if (state.query == action.query) {
                    return@launch
                }

                // The query must be in state before reload, since reload reads it there to choose
                // between search and loadAll.
                setStateSilently(state.copy(query = action.query))
                reload()
            }
        }
    }

    suspend fun reload() {
        // Blank queries such as "  " fall back to loadAll rather than a search.
        val items = if (state.query.isNotBlank()) {
            repository.search(state.query)
        } else {
            repository.loadAll()
        }
        val sortedItems = items.sortedWith(TitleComparator())
        updateState(state.copy(
            initialized = true,
            bookmarks = sortedItems,
            query = state.query
        ))
    }

    class BookmarkSyncObserver(
        private val bus: ResultBus,
        private val callback: (Int) -> Unit,
        private val cancelAfter: Boolean = true,
        private val key: String
    ) : (Any) -> Unit {

        override fun invoke(value: Any) {
            val model = value
            // Values that are not Int are ignored and leave the bus result in place.
            if (model is Int) {
                callback.invoke(model)
                if (cancelAfter) {
                    bus.cancelResult(key)
                }
            }
        }
    }

    class TitleComparator : Comparator<BookmarkItem> {

        override fun compare(o1: BookmarkItem, o2: BookmarkItem): Int {
            return compareValues(o1.title, o2.title)
        }
    }

}
