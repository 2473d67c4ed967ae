package com.galnezo.reminderlist.features.timeline.repository

import com.galnezo.reminderlist.features.checklist.ChecklistItem2

/**
 * Groups a checklist's items under that checklist's id.
 */
data class ChecklistEntry(
    val id: String,
    val items: List<ChecklistItem2>
)
