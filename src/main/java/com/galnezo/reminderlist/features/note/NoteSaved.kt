/*
 * Transient event for a saved note, flagging creation, with optional bookmark and list.
 */
package com.galnezo.reminderlist.features.note

import com.galnezo.reminderlist.core.TransientEvents

data class NoteSaved(
    val note: Note2,
    val create: Boolean,
    val bookmark: BookmarkMetaData?,
    val listId: String?
) : TransientEvents.TransientEvent
