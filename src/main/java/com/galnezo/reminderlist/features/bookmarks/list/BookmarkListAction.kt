/*
 * Actions the bookmark list view model handles: a full reload, or a new search query.
 */
package com.galnezo.reminderlist.features.bookmarks.list

import com.galnezo.reminderlist.core.UiActions.UiAction

sealed class BookmarkListAction : UiAction {

    object ReloadAction : BookmarkListAction()

    data class UpdateQuery(val query: String) : BookmarkListAction()

}
