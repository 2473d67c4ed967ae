/*
 * Holds the bookmark editor's state and carries out its actions through the bookmark and checklist
 * repositories. Initialize comes first and sets CREATE or EDIT mode. Tag and priority picks only
 * change the state until Save writes them along with the text and checklist. Results reach the
 * screen as one-time events: Saved, Deleted, CancelledState and ExitState end the editing, and
 * EmptyState only reports that there is nothing to save.
 */
package com.galnezo.reminderlist.features.bookmarks.detail

import com.galnezo.reminderlist.analytics.Events
import com.galnezo.reminderlist.analytics.NoticeListener
import com.galnezo.reminderlist.common.picker.priority.NoteStateHolder
import com.galnezo.reminderlist.common.picker.priority.PriorityAction
import com.galnezo.reminderlist.core.StateViewModel
import com.galnezo.reminderlist.core.UiActions.UiAction
import com.galnezo.reminderlist.core.db.repository.BookmarkRepository
import com.galnezo.reminderlist.core.db.repository.ChecklistRepository
import com.galnezo.reminderlist.features.checklist.UpdatedChecklist
import com.galnezo.reminderlist.features.checklist.metadata
import com.galnezo.reminderlist.features.note.ChecklistState
import com.galnezo.reminderlist.features.tags.manage.ManageTagsState
import com.galnezo.reminderlist.features.tags.manage.TagAction
import com.galnezo.reminderlist.features.tags.manage.TagSheetReducer
import com.galnezo.reminderlist.features.tags.manage.toMap
import com.galnezo.reminderlist.features.user.prefs.JourneyLogger
import org.threeten.bp.ZonedDateTime

/**
 * Creates, edits and deletes one bookmark (a template for notes and tasks) with its tags,
 * priority and checklist.
 */
class BookmarkDetailViewModel(
    private val repository: BookmarkRepository,
    private val checklistRepository: ChecklistRepository,
    private val eventLogger: NoticeListener,
    private val journeyLogger: JourneyLogger,
) : StateViewModel<BookmarkState>(BookmarkState()) {

    /**
     * The shared priority holder reduces priority picks and writes the chosen priority into the
     * state through this copy.
     */
    private val stateHolder = NoteStateHolder<BookmarkState> { state, priority -> state.copy(priority = priority) }

    override fun handleAction(action: UiAction) {
        // Initialize is ignored once the state is initialized, so a recreated screen that
        // dispatches it again doesn't reload the bookmark over unsaved edits.
        when (action) {
            is BookmarkDetailAction.Initialize -> if (!state.initialized) load(action.bookmarkId)
            // A checklist made on a new bookmark is dropped again if the bookmark is never saved.
            is BookmarkDetailAction.UpdateChecklist -> updateState(
                state.copy(checklist = ChecklistState(action.checklist.id, state.mode == BookmarkDetailMode.CREATE))
            )
            is BookmarkDetailAction.Save -> save(action.title, action.description, action.checklist, action.backRequested)
            is BookmarkDetailAction.Delete -> delete()
            is TagAction -> updateState(state.copy(tags = TagSheetReducer.reduce(state.tags, action)))
            is PriorityAction -> updateState(stateHolder.reduce(state, action))
        }
    }

    private fun load(bookmarkId: String?) {
        // A null id needs no loading: the state turns initialized at once, in CREATE mode with
        // empty tags and the initial state's bookmark.
        if (bookmarkId == null) {
            updateState(state.copy(initialized = true, mode = BookmarkDetailMode.CREATE, tags = ManageTagsState(initialized = true)))
            return
        }
        launch {
            val bookmark = repository.loadBookmark(bookmarkId)
            // A bookmark that can't be found ends the screen through ExitState, and the state
            // stays uninitialized.
            if (bookmark == null) {
                sendEvent(BookmarkDetailState.ExitState)
                return@launch
            }
            // The existing tags seed the tag state so the reducer can track additions and
            // removals, and the loaded checklist is marked never to be deleted on cancel.
            updateState(
                state.copy(
                    initialized = true,
                    mode = BookmarkDetailMode.EDIT,
                    bookmark = bookmark,
                    priority = bookmark.priority,
                    tags = ManageTagsState(initialized = true, existing = bookmark.tags.toMap()),
                    checklist = ChecklistState(bookmark.checklist?.id, false),
                    savedTitle = bookmark.title,
                    savedDescription = bookmark.description,
                )
            )
        }
    }

    private fun save(title: String, description: String, checklist: UpdatedChecklist?, backRequested: Boolean) {
        if (!state.initialized) return
        if (!state.hasChanges(title, description, checklist?.updated == true)) {
            // Nothing changed: leaving closes, a save of an empty new bookmark says so.
            if (backRequested) cancel() else sendEvent(BookmarkDetailState.EmptyState)
            return
        }
        // Changes without any text still can't be saved: a blank title and description report
        // EmptyState even when, for example, only the checklist changed.
        if (title.isBlank() && description.isBlank()) {
            sendEvent(BookmarkDetailState.EmptyState)
            return
        }
        // The mode is read before the coroutine starts, so the event logged below matches the save
        // that was requested.
        val isEdit = state.mode == BookmarkDetailMode.EDIT
        launch {
            // The new checklist's metadata replaces the bookmark's only when the screen passed a
            // checklist; otherwise the existing one is kept.
            val saved = repository.createOrUpdateBookmark(
                state.bookmark.copy(
                    title = title,
                    description = description,
                    priority = state.priority,
                    updated = ZonedDateTime.now(),
                    checklist = checklist?.checklist?.metadata() ?: state.bookmark.checklist,
                ),
                state.tags.tagsToAdd.values.toSet(),
                state.tags.tagsToRemove.values.toSet()
            )
            // An edit logs how many tags were added and removed; a new bookmark logs its saved tag
            // count and is also recorded by the journey logger.
            if (isEdit) {
                eventLogger.onNoticeShown(Events.updateBookmark(state.tags.tagsToAdd.size, state.tags.tagsToRemove.size))
            } else {
                eventLogger.onNoticeShown(Events.createBookmark(saved.tags.size))
                journeyLogger.saveBookmark(saved)
            }
            sendEvent(BookmarkDetailState.Saved(saved))
        }
    }

    /**
     * Leaves without saving; a checklist made for a bookmark that was never saved is deleted.
     */
    private fun cancel() {
        // The checklist state is taken before the coroutine, so the checklist deleted is the one
        // current when cancel was called.
        val checklist = state.checklist
        launch {
            if (checklist.deleteIfNotSaved && checklist.checklistId != null) {
                checklistRepository.deleteChecklist(checklist.checklistId)
            }
            sendEvent(BookmarkDetailState.CancelledState)
        }
    }

    private fun delete() {
        // Outside EDIT mode there is no stored bookmark to delete, so delete behaves as cancel and
        // only drops a checklist made for the new bookmark.
        if (state.mode != BookmarkDetailMode.EDIT) {
            cancel()
            return
        }
        val bookmark = state.bookmark
        launch {
            repository.deleteBookmark(bookmark)
            eventLogger.onNoticeShown(Events.deleteBookmarkEvent)
            sendEvent(BookmarkDetailState.Deleted(bookmark))
        }
    }
}
