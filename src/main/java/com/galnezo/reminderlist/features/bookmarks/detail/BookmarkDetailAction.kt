package com.galnezo.reminderlist.features.bookmarks.detail

import com.galnezo.reminderlist.core.UiActions.UiAction
import com.galnezo.reminderlist.features.checklist.Checklist
import com.galnezo.reminderlist.features.checklist.UpdatedChecklist

/**
 * What the bookmark detail screen asks of its view model. Tag and priority picks arrive as the
 * shared TagAction and PriorityAction.
 */
sealed class BookmarkDetailAction : UiAction {
    /**
     * A null id opens an empty bookmark to create.
     */
    data class Initialize(val bookmarkId: String?) : BookmarkDetailAction()
    data class UpdateChecklist(val checklist: Checklist) : BookmarkDetailAction()

    /**
     * backRequested: the user is leaving, so an unchanged bookmark just closes.
     */
    data class Save(
        val title: String,
        val description: String,
        val checklist: UpdatedChecklist?,
        val backRequested: Boolean,
    ) : BookmarkDetailAction()
    object Delete : BookmarkDetailAction()
}
