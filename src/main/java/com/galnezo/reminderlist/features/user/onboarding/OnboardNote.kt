/*
 * Pairs int title and description values with a note type, LOG by default.
 */
package com.galnezo.reminderlist.features.user.onboarding

import com.galnezo.reminderlist.features.note.NoteType

data class OnboardNote(
    val title: Int,
    val description: Int,
    val type: NoteType = NoteType.LOG
)
