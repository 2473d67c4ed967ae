/*
 * One-shot effects the tag detail view model sends: change checks on back navigation, delete and
 * save results, duplicate-title rejection, and a snackbar message for a rejected save.
 */
package com.galnezo.reminderlist.features.tags.detail

import app.theme.SnackbarMessage
import com.galnezo.reminderlist.core.TransientEvents.TransientEvent
import com.galnezo.reminderlist.core.db.entity.Tag

sealed class TagDetailEffect : TransientEvent {
    object TagChanged : TagDetailEffect()
    object TagUnchanged : TagDetailEffect()

    data class TagDeleted(val tag: Tag) : TagDetailEffect()
    data class TagSaved(val tag: Tag) : TagDetailEffect()
    object DuplicateTitle : TagDetailEffect()

    data class TagNotSaved(val message: SnackbarMessage) : TagDetailEffect()
}
