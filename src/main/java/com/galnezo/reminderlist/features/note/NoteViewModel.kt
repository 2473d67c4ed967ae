/*
 * Holds nested helpers for a ViewModel. A reducer sets the priority on a NoteState. Three
 * ResultBus listeners each pass a value on only when it has one given type, and each can cancel
 * its result key afterwards. A mapper turns an optional BookmarkItem into a UI action.
 */
package com.galnezo.reminderlist.features.note

import androidx.lifecycle.ViewModel
import com.galnezo.reminderlist.data.model.priority.Priority
import com.galnezo.reminderlist.bookmark.mapping.BookmarkItem
import com.galnezo.reminderlist.core.ResultBus
import com.galnezo.reminderlist.core.UiActions
import com.galnezo.reminderlist.core.db.repository.DbBoardRepository
import com.galnezo.reminderlist.core.db.repository.DbBookmarkRepository
import com.galnezo.reminderlist.core.db.repository.DbChecklistRepository
import com.galnezo.reminderlist.core.db.repository.DbNoteRepository
import com.galnezo.reminderlist.features.purchases.PurchaseValidator
import com.galnezo.reminderlist.features.user.prefs.AnalyticsTracker
import com.galnezo.reminderlist.notifications.NotificationRepository

class NoteViewModel(
    noteRepository: DbNoteRepository,
    bookmarkRepository: DbBookmarkRepository,
    boardRepository: DbBoardRepository,
    checklistRepository: DbChecklistRepository,
    validator: PurchaseValidator,
    dependencies: Dependencies,
    analyticsTracker: AnalyticsTracker,
    notificationRepository: NotificationRepository,
) : ViewModel() {

    /**
     * Pure reducer that returns a copy with only priority changed, so the caller's state is not
     * modified.
     */
    object SetPriorityReducer : (NoteState, Priority) -> NoteState {
        override fun invoke(state: NoteState, priority: Priority): NoteState {
            return state.copy(
                priority = priority,
            )
        }
    }

    // Forwards only results of the expected type and optionally stops listening for the key afterwards.
    class SetFilteredCallback(
        private val resultBus: ResultBus,
        private val callback: (Any?) -> Unit,
        private val cancelAfter: Boolean,
        private val resultKey: String,
    ) : (Any) -> Unit {
        override fun invoke(value: Any) {
            // The is Set<*> check looks only at the outer type, so a set of any element type is
            // forwarded, even an empty one; every other value is ignored.
            if (value is Set<*>) {
                callback.invoke(value)
                // When cancelAfter is true, resultKey is cancelled on the bus right after the
                // first matching value is delivered; values that do not match never cause a
                // cancel.
                if (cancelAfter) {
                    resultBus.cancelResult(resultKey)
                }
            }
        }
    }

    /**
     * Same filter-then-cancel flow as SetFilteredCallback, but only NoteEvent2 values are passed
     * on.
     */
    class ItemFilteredCallback(
        private val resultBus: ResultBus,
        private val callback: (Any?) -> Unit,
        private val cancelAfter: Boolean,
        private val resultKey: String,
    ) : (Any) -> Unit {
        override fun invoke(value: Any) {
            if (value is NoteEvent2) {
                callback.invoke(value)
                if (cancelAfter) {
                    resultBus.cancelResult(resultKey)
                }
            }
        }
    }

    /**
     * Same flow again, but only BookmarkItem values are passed on.
     */
    class ChecklistItemCallback(
        private val resultBus: ResultBus,
        private val callback: (Any?) -> Unit,
        private val cancelAfter: Boolean,
        private val resultKey: String,
    ) : (Any) -> Unit {
        override fun invoke(value: Any) {
            if (value is BookmarkItem) {
                callback.invoke(value)
                if (cancelAfter) {
                    resultBus.cancelResult(resultKey)
                }
            }
        }
    }

    object ChecklistItemMapper : Function1<BookmarkItem?, UiActions.UiAction> {
        override fun invoke(item: BookmarkItem?): UiActions.UiAction {
            // A null item gives UiActions.EmptyResult rather than null, so callers always get an
            // action; a non-null item is wrapped in NoteEvent.BookmarkLoaded.
            if (item != null) {
                return NoteEvent.BookmarkLoaded(item)
            }

            return UiActions.EmptyResult
        }
    }
}
