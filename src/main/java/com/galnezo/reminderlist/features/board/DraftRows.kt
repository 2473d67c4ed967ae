package com.galnezo.reminderlist.features.board

import com.galnezo.reminderlist.core.db.entity.MiniTag
import com.galnezo.reminderlist.features.tags.BadgeFlexView
import com.galnezo.reminderlist.sounds.ReminderSounds

/*
 * The names under which a list's item rows ([DraftViewHolder2]) reach the tag row and the sounds.
 */

/** A tap on a tag of the row calls [callback] with the tag. */
fun BadgeFlexView.setTagCallback(callback: (MiniTag, Boolean) -> Unit) {
    tagCallback = callback
}

/** The app's sounds ([ReminderSounds.reminderSounds]). */
fun ReminderSounds.Companion.getInstance(): ReminderSounds = reminderSounds

/** The sound of a task being checked. */
fun ReminderSounds.playCheckSound() = playTaskSound()
