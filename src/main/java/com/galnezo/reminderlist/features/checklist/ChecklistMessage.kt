/*
 * One-off TransientEvent announcing that a checklist was created, carrying that checklist.
 */
package com.galnezo.reminderlist.features.checklist

import com.galnezo.reminderlist.core.TransientEvents.TransientEvent

sealed class ChecklistMessage : TransientEvent {
    data class ChecklistCreated(val checklist: Checklist) : ChecklistMessage()
}
