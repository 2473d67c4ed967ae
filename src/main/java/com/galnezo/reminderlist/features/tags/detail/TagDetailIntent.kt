/*
 * These are the intents the detail screen dispatches to its view model: load a tag (null id for a
 * new one), save, recolour and delete.
 */
package com.galnezo.reminderlist.features.tags.detail

import com.galnezo.reminderlist.core.UiActions.UiAction

sealed class TagDetailIntent : UiAction {
    data class LoadState(val tagId: String? = null) : TagDetailIntent()
    data class Save(val title: String, val description: String, val backRequested: Boolean) : TagDetailIntent()
    data class UpdateTagColor(val color: String?) : TagDetailIntent()
    object DeleteTag : TagDetailIntent()
}
