package com.galnezo.reminderlist.features.timeline.repository

import com.galnezo.reminderlist.features.checklist.ChecklistItem2

/**
 * Groups a note's checklist items under that note's id.
 */
data class ChecklistEntry(
    val id: String,
    val items: List<ChecklistItem2>
)
