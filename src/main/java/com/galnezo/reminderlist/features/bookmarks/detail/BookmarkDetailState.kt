/*
 * Lists the one-off outcomes that the bookmark detail screen sends to its host. Every subtype is a
 * TransientEvent, and only the delete, save and snackbar cases carry data.
 */
package com.galnezo.reminderlist.features.bookmarks.detail

import app.theme.SnackbarMessage
import com.galnezo.reminderlist.bookmark.mapping.BookmarkItem
import com.galnezo.reminderlist.core.TransientEvents.TransientEvent

sealed class BookmarkDetailState : TransientEvent {
    object ExitState : BookmarkDetailState()
    object EmptyState : BookmarkDetailState()
    /**
     * Carries the removed bookmark so the host can still use it after deletion.
     */
    data class Deleted(val bookmark: BookmarkItem) : BookmarkDetailState()
    object DismissedState : BookmarkDetailState()
    object CancelledState : BookmarkDetailState()
    /**
     * Carries the bookmark as it was saved.
     */
    data class Saved(val bookmark: BookmarkItem) : BookmarkDetailState()
    // User feedback for the host to show as a snackbar.
    data class ShowSnackbar(val text: SnackbarMessage) : BookmarkDetailState()
}
